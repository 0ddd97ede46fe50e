/*
 * Renames the handler's selected node through a text dialog that starts with its current name. The
 * rename goes ahead only if OK was pressed, the text differs from the current name and
 * octDocument.isUnique accepts it; setName and postNodeChangedEvent then run. A taken name is
 * shown as an OctException through reportException, not thrown.
 */
package com.tormerel.oct.gui;

import com.tormerel.oct.dialogs.OctTextInputDialog;
import com.tormerel.oct.elements.OctDocument;
import com.tormerel.oct.elements.OctNode;
import com.tormerel.oct.events.OctException;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Popup menu item renaming the selected node; the new name must be unique
 * in the document.
 */
class OctGraphMarqueeHandlerClosure3 extends AbstractAction {

	// handler that builds the popup menu
	private final OctGraphMarqueeHandler owner;

	OctGraphMarqueeHandlerClosure3(OctGraphMarqueeHandler owner, String _label) {
		super(_label);
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent _evt) {
		OctNode node = owner.selectedNode;
		OctGraphView graphView = owner.graph.getGraphView();
		OctDocument octDocument = graphView.getOctDocument();
		OctTextInputDialog dialog = new OctTextInputDialog(graphView
				.getOctMdiFrame(), "Rename Node", "New node name:", node.getName());
		dialog.show();
		String name = dialog.getText();
		// Returning on an unchanged name keeps that name from ever reaching isUnique and posts no
		// event.
		if (!dialog.okPressed() || name.equals(node.getName()))
			return;

		if (octDocument.isUnique(null, name)) {
			node.setName(name);
			octDocument.postNodeChangedEvent(node);
		} else {
			graphView.reportException(new OctException("Node name \"" + name
					+ "\" is already used"));
		}
	}
}
