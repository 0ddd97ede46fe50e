/*
 * Represents a named composite as an addable tree node with the tree icon, and copySelf builds a
 * new node carrying the same name.
 */
package com.tormerel.oct.gui;

import com.tormerel.oct.elements.OctNode;

import java.awt.Font;

/**
 * The tree node that represents a composite.
 */

class OctCompositeTreeNode extends OctLibraryTreeNode {
	
	protected static final Font nodeFont = null;	// use default font
	protected static final String nodeIcon = "Images/tree.gif";
	
	public OctCompositeTreeNode(OctLibraryTree _tree,
			String _name) {
		
		super(_tree, _name, nodeIcon, nodeFont, true);
	}
	
	protected OctLibraryTreeNode copySelf() {
		// The cast relies on the user object being the name string passed in at construction.
		return new OctCompositeTreeNode(octLibraryTree,
				(String) getUserObject());
	}
	
	public void addVariables(OctNode _node, OctView _view) throws Exception {
		if ( !isAddableElement() ) {
			;
		}
	}
}
