/*
 * Tree node that pairs a user object with an icon loaded from a class-path resource, resolved
 * relative to the package of the node's runtime class.
 */
package com.tormerel.oct.gui;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

class OctTreeNode extends DefaultMutableTreeNode {
	public OctTreeNode(Object _object, String _imageIconName) {
		super(_object);
		imageIcon = new ImageIcon(getClass().getResource(_imageIconName));
	}
	public ImageIcon getIcon() {
		return imageIcon;
	}
	protected ImageIcon imageIcon;
}
