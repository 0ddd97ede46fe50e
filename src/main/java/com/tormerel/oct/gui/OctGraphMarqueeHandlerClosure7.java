package com.tormerel.oct.gui;

import com.tormerel.oct.elements.OctAlgorithmNode;
import com.tormerel.oct.events.OctException;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Popup menu item editing the selected algorithm node's properties.
 */
class OctGraphMarqueeHandlerClosure7 extends AbstractAction {

	// handler that builds the popup menu
	private final OctGraphMarqueeHandler owner;

	OctGraphMarqueeHandlerClosure7(OctGraphMarqueeHandler owner, String _label) {
		super(_label);
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent _evt) {
		try {
			owner.runAlgorithmPropertiesDialog((OctAlgorithmNode) owner.selectedNode);
		} catch (OctException _e) {
			owner.graph.getGraphView().reportException(_e);
		}
	}
}
