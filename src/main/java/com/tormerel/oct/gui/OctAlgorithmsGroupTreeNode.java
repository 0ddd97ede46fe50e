/*
 * Builds a bold, non-addable tree node labelled Algorithms that attaches itself to the given
 * server node as soon as it is constructed.
 */
package com.tormerel.oct.gui;

import java.awt.Font;

/**
 * The folder that represents the tree group that holds algorithms.
 */

class OctAlgorithmsGroupTreeNode extends OctLibraryTreeNode {
	
	protected static final Font nodeFont = new Font(null, Font.BOLD, 12);
	protected static final String nodeIcon = "Images/folder.gif";
	
	public OctAlgorithmsGroupTreeNode(OctLibraryTree _tree,
			OctServerTreeNode _parent) {
		
		super(_tree, "Algorithms", nodeIcon, nodeFont, false);
		// Because the constructor adds the node to its parent, a copy made by copySelf also lands
		// under the same server node.
		_parent.add(this);
	}
	
	protected OctLibraryTreeNode copySelf() {
		// The cast throws ClassCastException if the current parent is not a server node.
		return new OctAlgorithmsGroupTreeNode(octLibraryTree,
				(OctServerTreeNode) getParent());
	}
	
}
