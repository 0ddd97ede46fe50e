/*
 * Shows an OctDocument as a Swing tree. displayDocument builds a new DefaultTreeModel from the
 * document's top-level nodes, and displayNode walks down through composite nodes, wrapping each
 * element in a tree node that matches its type. The tree is rebuilt when the view is created, on
 * any OctEvent, and when the "show data" checkbox is toggled. That checkbox decides whether sensor
 * and algorithm nodes list their input and output variables. When showLinks is set, nodes and
 * links go into two separate branches under a hidden root.
 */
package com.tormerel.oct.gui;

import com.tormerel.oct.elements.OctAlgorithmNode;
import com.tormerel.oct.elements.OctCompositeNode;
import com.tormerel.oct.elements.OctDocument;
import com.tormerel.oct.elements.OctNode;
import com.tormerel.oct.elements.OctPort;
import com.tormerel.oct.elements.OctSensorNode;
import com.tormerel.oct.elements.OctVariable;
import com.tormerel.oct.events.OctEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class OctTreeView extends OctView implements ActionListener {
	public OctTreeView(String _name, OctMdiFrame _octMdiFrame, OctDocument _octDocument, OctCompositeNode _viewNode, OctLibraryTree _libraryTree) {
		super(_name, _octMdiFrame, _octDocument, _viewNode, _libraryTree);
		// The tree has to exist before displayDocument runs, because the rebuild installs its
		// model on it.
		tree = new OctTree("OctTree", this);
		showVariablesBox.addActionListener(this);
		displayDocument();
	}
	
	/**
	 * A null node adds nothing. Otherwise the node's tree node is added to the parent before its
	 * own children, so the tree follows the child index order.
	 */
	protected void displayNode(OctNode _node, DefaultMutableTreeNode _parentTreeNode) {
		if (_node == null) return;

		DefaultMutableTreeNode treeNode;
		if (_node instanceof OctSensorNode) {
			treeNode = new OctSensorNodeTreeNode(_node);
		} else if (_node instanceof OctCompositeNode) {
			treeNode = new OctCompositeNodeTreeNode(_node);
		} else if (_node instanceof OctAlgorithmNode) {
			treeNode = new OctAlgorithmNodeTreeNode(_node);
		} else {
			treeNode = new DefaultMutableTreeNode(_node);
		}
		_parentTreeNode.add(treeNode);

		if (_node instanceof OctCompositeNode) {
			OctCompositeNode compositeNode = (OctCompositeNode)_node;
			int childNodes = compositeNode.getChildCount();
			for (int i = 0; i < childNodes; i++) {
				displayNode(compositeNode.getChild(i), treeNode);
			}
		} else if (showVariables() && (_node instanceof OctSensorNode || _node instanceof OctAlgorithmNode)) {
			Vector inputVars = _node.getVariables(OctPort.INPUT);
			Enumeration e = inputVars.elements();
			while (e.hasMoreElements()) {
				treeNode.add(new OctInputVariableTreeNode((OctVariable)e.nextElement()));
			}
			Vector outputVars = _node.getVariables(OctPort.OUTPUT);
			Enumeration e1 = outputVars.elements();
			while (e1.hasMoreElements()) {
				treeNode.add(new OctOutputVariableTreeNode((OctVariable)e1.nextElement()));
			}
		}
	}

	public void displayDocument() {
		DefaultMutableTreeNode root;
		if (octDocument == null) {
			root = new DefaultMutableTreeNode("Empty document");
		} else {
			root = new DefaultMutableTreeNode(octDocument.getName());
		}
		
		DefaultMutableTreeNode nodesBranch = null;
		if (showLinks) {
			nodesBranch = new DefaultMutableTreeNode("Nodes");
			root.add(nodesBranch);
		} else {
			// Without links there is no Nodes branch, so top-level nodes sit directly under the
			// root.
			nodesBranch = root;
		}

		if (octDocument != null) {
			int numTopLevelNodes = octDocument.getTopLevelNodeCount();
			for (int i = 0; i < numTopLevelNodes; i++) {
				displayNode(octDocument.getTopLevelNode(i), nodesBranch);
			}
		}

		if (showLinks) {
			DefaultMutableTreeNode linksBranch = new DefaultMutableTreeNode("Links");
			root.add(linksBranch);
			if (octDocument != null) {
				int numLinks = octDocument.getLinkCount();
				for (int i = 0; i < numLinks; i++) {
					linksBranch.add(new DefaultMutableTreeNode(octDocument.getLink(i)));
				}
			}
		}
		DefaultTreeModel treeModel = new DefaultTreeModel(root);
		tree.setModel(treeModel);
		// The root is shown only when it carries the document's name with the nodes directly
		// beneath it. With links on, Nodes and Links appear as top-level rows.
		tree.setRootVisible(!showLinks && octDocument != null);
		tree.setShowsRootHandles(true);	
		tree.expandAllNodes();
	}
	
	public void setTree(OctTree _tree) {
		tree = _tree;
	}
	public OctTree getTree() {
		return tree;
	}
	
	public void processOctEvent(OctEvent _evt) {
		displayDocument();
	}
	
	public void valueChanged(TreeSelectionEvent _evt) {
		// Only selections in the library tree are handled here; selections in this view's own tree
		// are ignored.
		if (_evt.getSource() == libraryTree) {
			updateSelectedLibraryTreeNode();
		}
	}

	public boolean showVariables() {
		return showVariablesBox.isSelected();
	}
	public JCheckBox getShowVariablesBox() {
		return showVariablesBox;
	}

	public void actionPerformed(ActionEvent _evt) {
		Object source = _evt.getSource();
		if (source == showVariablesBox) {
			displayDocument();
		}
	}

	protected OctTree tree;
	/**
	 * This flag is read on each rebuild, so a change shows only after the next displayDocument
	 * call.
	 */
	boolean showLinks = false;
	protected JCheckBox showVariablesBox = new JCheckBox("show data", false);
}
