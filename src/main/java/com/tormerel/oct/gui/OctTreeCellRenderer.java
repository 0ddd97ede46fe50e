package com.tormerel.oct.gui;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the nodes of the hierarchy tree with the icon of their
 * OctTreeNode; other nodes keep the default icon.
 */
class OctTreeCellRenderer extends DefaultTreeCellRenderer {

	public OctTreeCellRenderer(OctTree _octTree) {
		super();
		octTree = _octTree;
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {

		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
				row, hasFocus);

		if (value instanceof OctTreeNode) {
			setIcon(((OctTreeNode) value).getIcon());
		}

		return this;
	}

	protected OctTree octTree;
}
