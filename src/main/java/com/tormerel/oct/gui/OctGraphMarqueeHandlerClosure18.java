/*
 * Opens the variable selection dialog for the handler's selected port in the MDI frame and posts a
 * port changed event only when okPressed is true. An OctException thrown anywhere in the try goes
 * to the graph view's reportException instead of leaving the menu handler.
 */
package com.tormerel.oct.gui;

import com.tormerel.oct.dialogs.OctPortVariableSelectionDialog;
import com.tormerel.oct.elements.OctPort;
import com.tormerel.oct.events.OctException;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Popup menu item selecting the input or output variables of the selected
 * port.
 */
class OctGraphMarqueeHandlerClosure18 extends AbstractAction {

	// handler that builds the popup menu
	private final OctGraphMarqueeHandler owner;

	OctGraphMarqueeHandlerClosure18(OctGraphMarqueeHandler owner, String _label) {
		super(_label);
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent _evt) {
		OctPort port = owner.selectedPort;
		OctGraphView graphView = owner.graph.getGraphView();
		try {
			OctPortVariableSelectionDialog dialog = new OctPortVariableSelectionDialog(
					graphView.getOctMdiFrame(), port);
			dialog.show();
			// On cancel no event is posted and the document is not told of any change.
			if (dialog.okPressed())
				graphView.getOctDocument().postPortChangedEvent(port);
		} catch (OctException _e) {
			graphView.reportException(_e);
		}
	}
}
