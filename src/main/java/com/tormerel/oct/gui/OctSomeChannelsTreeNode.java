/*
 * Base for channel-tree nodes whose source and sink roles default to their parent's, through
 * parentIsSource and parentIsSink. Subclasses override one check to fix their own role.
 */
package com.tormerel.oct.gui;

import com.rbnb.sapi.ChannelTree;

import java.awt.Font;

abstract class OctSomeChannelsTreeNode extends OctLibraryTreeNode {
	public OctSomeChannelsTreeNode(OctLibraryTree _tree, ChannelTree.Node _node, String _nodeIcon, Font _nodeFont, boolean _isAddable) {
		super(
			_tree,
			_node,
			_nodeIcon,
			_nodeFont,
			_isAddable
		);
	}

	public boolean isSource() {
		return parentIsSource();
	}

	public boolean isSink() {
		return parentIsSink();
	}
}
