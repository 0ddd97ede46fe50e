/*
 * Tree node for a sensor node. It wraps any object and shows the Whirligig2 icon.
 */
package com.tormerel.oct.gui;

///////////////////////////////////////////////////////////////////////////
//////////////////////// class OctSensorNodeTreeNode //////////////////////
/////////////////////////////////////////////////////////////////////////

class OctSensorNodeTreeNode extends OctTreeNode
{   
    protected static final String
    nodeIcon =
      "Images/Whirligig2.gif";

    public OctSensorNodeTreeNode(Object _object) {
        super(_object,nodeIcon);
    }
}
