package com.tormerel.oct.gui;

/**
 * The tree node that represents an input variable.
 */

class OctInputVariableTreeNode extends OctTreeNode {
	
	protected static final String nodeIcon = "Images/input.gif";
	
	public OctInputVariableTreeNode(Object _object) {
		super(_object, nodeIcon);
	}
	
}
