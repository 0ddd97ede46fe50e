/*
 * Asks a yes/no question naming the selected node and deletes it from the document only on Yes. A
 * composite node has its internal graph frame closed through the MDI frame before deleteNode runs.
 */
package com.tormerel.oct.gui;

import com.tormerel.oct.elements.OctCompositeNode;
import com.tormerel.oct.elements.OctNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Popup menu item deleting the selected node after confirmation; a
 * subsystem's window is closed first.
 */
class OctGraphMarqueeHandlerClosure4 extends AbstractAction {

	// handler that builds the popup menu
	private final OctGraphMarqueeHandler owner;

	OctGraphMarqueeHandlerClosure4(OctGraphMarqueeHandler owner, String _label) {
		super(_label);
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent _evt) {
		OctNode node = owner.selectedNode;
		OctGraphView graphView = owner.graph.getGraphView();
		OctMdiFrame octMdiFrame = graphView.getOctMdiFrame();
		int option = JOptionPane.showConfirmDialog(octMdiFrame, "Delete node \""
				+ node.getName() + "\"?", "Delete Node", JOptionPane.YES_NO_OPTION);
		// Closing the dialog without an answer gives JOptionPane.CLOSED_OPTION, which also returns
		// here with nothing changed.
		if (option != JOptionPane.YES_OPTION)
			return;

		// The frame is closed while the node is still in the document, before deleteNode removes
		// it.
		if (node instanceof OctCompositeNode)
			octMdiFrame.closeOctGraphInternalFrame((OctCompositeNode) node);
		graphView.getOctDocument().deleteNode(node);
	}
}
