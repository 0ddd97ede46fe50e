package com.tormerel.oct.gui;

import com.tormerel.oct.elements.OctCompositeNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Popup menu item opening the window of a composite node's subsystems.
 */
class OctGraphMarqueeHandlerClosure5 extends AbstractAction {

	// handler that builds the popup menu
	private final OctGraphMarqueeHandler owner;

	private final OctCompositeNode compositeNode;

	OctGraphMarqueeHandlerClosure5(OctGraphMarqueeHandler owner, String _label,
			OctCompositeNode _compositeNode) {
		super(_label);
		this.owner = owner;
		compositeNode = _compositeNode;
	}

	public void actionPerformed(ActionEvent _evt) {
		owner.graph.getGraphView().getOctMdiFrame().createOctGraphInternalFrame(
				compositeNode, true);
	}
}
