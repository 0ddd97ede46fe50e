/*
 * Tree node for a source entry of the channel tree, with its own icon and no custom font, and
 * marked addable, unlike the sink node.
 */
package com.tormerel.oct.gui;

import com.rbnb.sapi.ChannelTree;

import java.awt.Font;

class OctSourceTreeNode extends OctSomeChannelsTreeNode {
	public OctSourceTreeNode(OctLibraryTree _tree, ChannelTree.Node _node) {
		super(
			_tree,
			_node,
			nodeIcon,
			nodeFont,
			true
		);
	}

	protected OctLibraryTreeNode copySelf() {
		return new OctSourceTreeNode(octLibraryTree, (ChannelTree.Node)getUserObject());
	}

	/**
	 * Always true, replacing the parent-based answer, while isSink still follows the parent.
	 */
	public boolean isSource() {
		return true;
	}

	protected static final Font nodeFont = null;
	protected static final String nodeIcon = "Images/Whirligig2.gif";
}
