package com.tormerel.oct.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Popup menu header naming the selected element; a disabled item.
 */
class OctGraphMarqueeHandlerClosure2 extends AbstractAction {

	// handler that builds the popup menu
	private final OctGraphMarqueeHandler owner;

	OctGraphMarqueeHandlerClosure2(OctGraphMarqueeHandler owner, String _label) {
		super(_label);
		this.owner = owner;
		setEnabled(false);
	}

	public void actionPerformed(ActionEvent _evt) {
	}
}
