/*
 * Tree node for an output variable. It wraps any object and shows the output icon.
 */
package com.tormerel.oct.gui;

///////////////////////////////////////////////////////////////////////////
/////////////////////// class OctOutputVariableTreeNode //////////////////
/////////////////////////////////////////////////////////////////////////

class OctOutputVariableTreeNode extends OctTreeNode
{   
    protected static final String
    nodeIcon =
      "Images/output.gif";

    public OctOutputVariableTreeNode(Object _object) {
        super(_object,nodeIcon);
    }
}
