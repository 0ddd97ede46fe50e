/*
 * A bold, folder-icon tree node labelled Sensors that attaches itself to a given server node when
 * it is built.
 */
package com.tormerel.oct.gui;

import java.awt.Font;

class OctSensorsGroupTreeNode extends OctLibraryTreeNode {
	public OctSensorsGroupTreeNode(OctLibraryTree _tree, OctServerTreeNode _parent) {
		super(
			_tree,
			"Sensors",
			nodeIcon,
			nodeFont,
			false
		);
		// The constructor adds the node to its parent itself. copySelf's copy therefore lands
		// under this node's current parent, which must be a server node.
		_parent.add(this);
	}

	protected OctLibraryTreeNode copySelf() {
		return new OctSensorsGroupTreeNode(octLibraryTree, (OctServerTreeNode)getParent());
	}

	protected static final Font nodeFont = new Font(null, Font.BOLD, 12);
	protected static final String nodeIcon = "Images/folder.gif";
}
