/*
 * Named JTree tied to a tree view, where a double click opens a graph frame for the selected
 * element instead of running normal mouse handling. The view's MDI frame receives the selected
 * node and that node's composite parent. All other mouse events reach JTree as usual.
 */
package com.tormerel.oct.gui;

import com.tormerel.oct.elements.OctCompositeNode;
import com.tormerel.oct.elements.OctNode;
import com.tormerel.oct.elements.OctVariable;

import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

public class OctTree extends JTree {
	public OctTree(String _name, OctTreeView _treeView) {
		super();
		setName(_name);
		setTreeView(_treeView);
		getSelectionModel().setSelectionMode(javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);
		OctTreeCellRenderer renderer = new OctTreeCellRenderer(this);
		setCellRenderer(renderer);
	}
	/**
	 * Only the first constructor sets single selection and the custom renderer. This one keeps
	 * JTree's defaults for both.
	 */
	public OctTree(String _name, OctTreeView _treeView, TreeModel _treeModel) {
		super(_treeModel);
		setName(_name);
		setTreeView(_treeView);
	}

	public void setName(String _name) {
		name = _name;
	}
	public String getName() {
		return name;
	}
	public String toString() {
		return getName();
	}

	public void setTreeView(OctTreeView _treeView) {
		treeView = _treeView;
	}
	public OctTreeView getTreeView() {
		return treeView;
	}

	public void expandAllNodes() {
		int currRow = 0;
		// getRowCount is read again on each pass because expanding a row inserts its children as
		// new rows below it, so they get expanded too. For example, a visible root with two
		// children starts at one row and grows to three after row 0 expands.
		while (currRow < getRowCount()) {
			expandRow(currRow);
			currRow++;
		}
	}
	
	protected void processMouseEvent(MouseEvent e) {		
		// Events with a click count of two are not passed to JTree, so the action uses the
		// selection made by the earlier click.
		if(e.getClickCount() == 2 ) {
			Object node = this.getLastSelectedPathComponent();
			if (node instanceof DefaultMutableTreeNode) {
				Object userNode   = ((DefaultMutableTreeNode) node).getUserObject();
				
				OctNode selectedOctNode = null;
				// A variable resolves to the node that owns it. Any other user object leaves both
				// the node and its parent null, and null is still passed to the frame.
				if (userNode instanceof OctNode) {
					selectedOctNode = (OctNode)userNode;
				} else if (userNode instanceof OctVariable) {
					selectedOctNode = ((OctVariable)userNode).getNode();
				}
				OctCompositeNode parentNode = selectedOctNode == null ? null : selectedOctNode.getParent();
				treeView.getOctMdiFrame().createOctGraphInternalFrame(parentNode, true, selectedOctNode);
			}
		} else {
			super.processMouseEvent(e);
		}
	}
	
	protected String name;
	protected OctTreeView treeView;
}
