/*
 * Shows a text dialog prefilled with the selected port's name in the MDI frame; only if okPressed
 * is true is the text set as the port's name and postPortChangedEvent sent to the document.
 */
package com.tormerel.oct.gui;

import com.tormerel.oct.dialogs.OctTextInputDialog;
import com.tormerel.oct.elements.OctPort;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Popup menu item renaming the selected port.
 */
class OctGraphMarqueeHandlerClosure16 extends AbstractAction {

	// handler that builds the popup menu
	private final OctGraphMarqueeHandler owner;

	OctGraphMarqueeHandlerClosure16(OctGraphMarqueeHandler owner, String _label) {
		super(_label);
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent _evt) {
		OctPort port = owner.selectedPort;
		OctGraphView graphView = owner.graph.getGraphView();
		OctTextInputDialog dialog = new OctTextInputDialog(graphView
				.getOctMdiFrame(), "Rename Port", "New port name:", port.getName());
		dialog.show();
		if (dialog.okPressed()) {
			port.setName(dialog.getText());
			// setName runs before the event is posted, so listeners of the event see the new name.
			graphView.getOctDocument().postPortChangedEvent(port);
		}
	}
}
