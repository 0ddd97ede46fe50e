package com.tormerel.oct.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Popup menu item deleting the selected port and its link.
 */
class OctGraphMarqueeHandlerClosure17 extends AbstractAction {

	// handler that builds the popup menu
	private final OctGraphMarqueeHandler owner;

	OctGraphMarqueeHandlerClosure17(OctGraphMarqueeHandler owner, String _label) {
		super(_label);
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent _evt) {
		owner.graph.getGraphView().getOctDocument().deletePort(owner.selectedPort);
	}
}
