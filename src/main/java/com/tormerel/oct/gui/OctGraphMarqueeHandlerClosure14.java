package com.tormerel.oct.gui;

import com.tormerel.oct.events.OctException;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Popup menu item selecting the variables carried by the selected link.
 */
class OctGraphMarqueeHandlerClosure14 extends AbstractAction {

	// handler that builds the popup menu
	private final OctGraphMarqueeHandler owner;

	OctGraphMarqueeHandlerClosure14(OctGraphMarqueeHandler owner, String _label) {
		super(_label);
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent _evt) {
		try {
			owner.runLinkVariableSelectionDialog(owner.selectedLink);
		} catch (OctException _e) {
			owner.graph.getGraphView().reportException(_e);
		}
	}
}
