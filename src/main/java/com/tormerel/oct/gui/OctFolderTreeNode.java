/*
 * Shows a ChannelTree folder as an italic, addable node with the folder icon, and copySelf wraps
 * the same ChannelTree.Node, read back from the user object, in a new node.
 */
package com.tormerel.oct.gui;

import com.rbnb.sapi.ChannelTree;

import java.awt.Font;

/**
 * The tree node that represents a folder.
 */

class OctFolderTreeNode extends OctSomeChannelsTreeNode {
	
	protected static final Font nodeFont = new Font(null, Font.ITALIC, 12);
	protected static final String nodeIcon = "Images/folder.gif";
	
	public OctFolderTreeNode(OctLibraryTree _tree,
			ChannelTree.Node _node) {
		super(_tree, _node, nodeIcon, nodeFont, true);
	}
	
	protected OctLibraryTreeNode copySelf() {
		return new OctFolderTreeNode(octLibraryTree,
				(ChannelTree.Node) getUserObject());
	}
	
}
