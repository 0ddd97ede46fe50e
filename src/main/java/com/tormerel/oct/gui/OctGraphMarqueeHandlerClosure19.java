package com.tormerel.oct.gui;

import com.tormerel.oct.elements.OctPort;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Port position menu item moving the selected port to a side of its node
 * (0 top, 1 bottom, 2 left, 3 right).
 */
class OctGraphMarqueeHandlerClosure19 extends AbstractAction {

	// handler that builds the popup menu
	private final OctGraphMarqueeHandler owner;

	private final int position;

	OctGraphMarqueeHandlerClosure19(OctGraphMarqueeHandler owner, String _label,
			int _position) {
		super(_label);
		this.owner = owner;
		position = _position;
	}

	public void actionPerformed(ActionEvent _evt) {
		OctPort port = owner.selectedPort;
		port.getPortIcon().setPosition(position);
		owner.graph.getGraphView().getOctDocument().postPortChangedEvent(port);
	}
}
