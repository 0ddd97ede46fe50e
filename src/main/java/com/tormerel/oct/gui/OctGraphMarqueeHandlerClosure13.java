package com.tormerel.oct.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Popup menu item deleting the selected link.
 */
class OctGraphMarqueeHandlerClosure13 extends AbstractAction {

	// handler that builds the popup menu
	private final OctGraphMarqueeHandler owner;

	OctGraphMarqueeHandlerClosure13(OctGraphMarqueeHandler owner, String _label) {
		super(_label);
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent _evt) {
		owner.graph.getGraphView().getOctDocument().deleteLink(owner.selectedLink);
	}
}
