package com.tormerel.oct.gui;

import com.tormerel.oct.elements.OctPort;
import com.tormerel.oct.events.OctException;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Popup menu item adding an input port to the selected node.
 */
class OctGraphMarqueeHandlerClosure10 extends AbstractAction {

	// handler that builds the popup menu
	private final OctGraphMarqueeHandler owner;

	OctGraphMarqueeHandlerClosure10(OctGraphMarqueeHandler owner, String _label) {
		super(_label);
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent _evt) {
		OctGraphView graphView = owner.graph.getGraphView();
		try {
			OctPort port = owner.selectedNode.addInputPort("");
			graphView.getOctDocument().postPortAdded(port);
		} catch (OctException _e) {
			graphView.reportException(_e);
		}
	}
}
