/*
 * Library-tree node that wraps a plugin's ChannelTree node and shows it with a folder icon and a
 * null font.
 */
package com.tormerel.oct.gui;

import com.rbnb.sapi.ChannelTree;

import java.awt.Font;

///////////////////////////////////////////////////////////////////////////
///////////////////////////// OctPluginTreeNode //////////////////////////
/////////////////////////////////////////////////////////////////////////

class OctPluginTreeNode extends OctLibraryTreeNode
{
    protected static final String
    nodeIcon =
      "Images/folder.gif";

    protected static final Font
    nodeFont =
      null;

    public OctPluginTreeNode(OctLibraryTree _tree, ChannelTree.Node _node) {
        super(_tree, _node,nodeIcon,nodeFont,false);
    }

    protected OctLibraryTreeNode copySelf() {
    	// The copy wraps the same ChannelTree.Node and tree references. It does not duplicate the
    	// underlying channel data.
    	return new OctPluginTreeNode(octLibraryTree, (ChannelTree.Node) getUserObject());
    }
}
