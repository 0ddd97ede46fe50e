/*
 * Tree node for a sink entry of the channel tree, with a dedicated icon and no custom font, and
 * not marked addable.
 */
package com.tormerel.oct.gui;

import com.rbnb.sapi.ChannelTree;

import java.awt.Font;

class OctSinkTreeNode extends OctSomeChannelsTreeNode {
	public OctSinkTreeNode(OctLibraryTree _tree, ChannelTree.Node _node) {
		super(
			_tree,
			_node,
			nodeIcon,
			nodeFont,
			false
		);
	}

	protected OctLibraryTreeNode copySelf() {
		return new OctSinkTreeNode(octLibraryTree, (ChannelTree.Node)getUserObject());
	}

	/**
	 * Replaces the parent-based check, so this node counts as a sink whatever its parent is.
	 * isSource still follows the parent.
	 */
	public boolean isSink() {
		return true;
	}

	protected static final Font nodeFont = null;
	protected static final String nodeIcon = "Images/bluehead.gif";
}
