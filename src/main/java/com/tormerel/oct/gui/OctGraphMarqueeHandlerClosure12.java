/*
 * Shows a text dialog prefilled with the selected link's name in the MDI frame; only if okPressed
 * is true is the text set as the link's name and postLinkChangedEvent sent to the document.
 */
package com.tormerel.oct.gui;

import com.tormerel.oct.dialogs.OctTextInputDialog;
import com.tormerel.oct.elements.OctLink;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Popup menu item renaming the selected link.
 */
class OctGraphMarqueeHandlerClosure12 extends AbstractAction {

	// handler that builds the popup menu
	private final OctGraphMarqueeHandler owner;

	OctGraphMarqueeHandlerClosure12(OctGraphMarqueeHandler owner, String _label) {
		super(_label);
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent _evt) {
		// The link is read from the handler when the item fires, not when the menu is built.
		OctLink link = owner.selectedLink;
		OctGraphView graphView = owner.graph.getGraphView();
		OctTextInputDialog dialog = new OctTextInputDialog(graphView
				.getOctMdiFrame(), "Rename Link", "New link name:", link.getName());
		dialog.show();
		if (dialog.okPressed()) {
			link.setName(dialog.getText());
			graphView.getOctDocument().postLinkChangedEvent(link);
		}
	}
}
