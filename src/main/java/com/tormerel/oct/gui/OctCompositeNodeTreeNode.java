package com.tormerel.oct.gui;

/**
 * The tree node that represents a composite node.
 */

class OctCompositeNodeTreeNode extends OctTreeNode {
	
	protected static final String nodeIcon = "Images/tree.gif";
	
	public OctCompositeNodeTreeNode(Object _object) {
		super(_object, nodeIcon);
	}
	
}
