/*
 * Ungroups the composite node given at construction by calling the graph's ungroupNode, then posts
 * a node deleted event for it; an OctException from either call goes to reportException.
 */
package com.tormerel.oct.gui;

import com.tormerel.oct.elements.OctCompositeNode;
import com.tormerel.oct.events.OctException;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Popup menu item replacing a composite node with its subsystems (ungroup).
 */
class OctGraphMarqueeHandlerClosure6 extends AbstractAction {

	// handler that builds the popup menu
	private final OctGraphMarqueeHandler owner;

	/**
	 * Captured when the menu item is built, so the action works on this node even if the handler's
	 * selection later changes.
	 */
	private final OctCompositeNode compositeNode;

	OctGraphMarqueeHandlerClosure6(OctGraphMarqueeHandler owner, String _label,
			OctCompositeNode _compositeNode) {
		super(_label);
		this.owner = owner;
		compositeNode = _compositeNode;
	}

	public void actionPerformed(ActionEvent _evt) {
		OctGraphView graphView = owner.graph.getGraphView();
		try {
			owner.graph.ungroupNode(compositeNode, true);
			// Reached only if ungroupNode returned without throwing, so a failed ungroup posts no
			// deletion.
			graphView.getOctDocument().postNodeDeletedEvent(compositeNode);
		} catch (OctException _e) {
			graphView.reportException(_e);
		}
	}
}
