/*
 * Lets the user pick an image file and makes it the selected node's icon. The node and graph come
 * from the owning marquee handler when the action fires. A file chooser opens over the view's MDI
 * frame, then the icon is resized to the image, the graph is redrawn and the document posts a
 * node-changed event.
 */
package com.tormerel.oct.gui;

import com.tormerel.oct.elements.OctNode;
import com.tormerel.oct.graphIcons.OctNodeIcon;

import java.awt.event.ActionEvent;
import java.io.File;
import java.net.MalformedURLException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Popup menu item loading the selected node's icon image from a file.
 */
class OctGraphMarqueeHandlerClosure8 extends AbstractAction {

	// handler that builds the popup menu
	private final OctGraphMarqueeHandler owner;

	OctGraphMarqueeHandlerClosure8(OctGraphMarqueeHandler owner, String _label) {
		super(_label);
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent _evt) {
		OctNode node = owner.selectedNode;
		OctGraphView graphView = owner.graph.getGraphView();
		JFileChooser chooser = new JFileChooser();
		chooser.setCurrentDirectory(new File("."));
		chooser.setDialogTitle("Load Icon");
		chooser.setFileFilter(new FileNameExtensionFilter("Image files", "gif",
				"jpg", "jpeg", "png"));
		// Cancel or a chooser error returns before anything is changed.
		if (chooser.showOpenDialog(graphView.getOctMdiFrame()) != JFileChooser.APPROVE_OPTION)
			return;

		try {
			OctNodeIcon nodeIcon = node.getNodeIcon();
			nodeIcon.setImageIconFile(chooser.getSelectedFile().toURI().toURL());
			nodeIcon.scaleBoundsToImageIcon();
			// redraw without synchronizing, which would restore the old bounds
			owner.graph.update(false);
			// The event is posted only after the icon and its bounds are both updated.
			graphView.getOctDocument().postNodeChangedEvent(node);
		} catch (MalformedURLException _e) {
			// If the file's URI cannot become a URL, the icon is left untouched and the error is
			// shown through the view.
			graphView.reportException(_e);
		}
	}
}
