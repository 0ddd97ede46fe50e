package com.tormerel.oct.gui;

/**
 * The tree node that represents an algorithm node.
 */

class OctAlgorithmNodeTreeNode extends OctTreeNode {
	
	protected static final String nodeIcon = "Images/algorithm2.gif";
	
	public OctAlgorithmNodeTreeNode(Object _object) {
		super(_object, nodeIcon);
	}
	
}
