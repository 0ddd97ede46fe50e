/*
 * Shows a given text in a scrollable, indented text area under OK, Cancel and Abort buttons. It
 * has no event handling of its own.
 */
package com.tormerel.oct.dialogs;

import com.tormerel.oct.gui.OctMdiFrame;

import java.awt.Container;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Simple dialog that reports and displays a message.
 * 
 */

public class OctReportInfoDialog extends OctGenericDialog implements ActionListener {

	public OctReportInfoDialog(OctMdiFrame parent, String _info) {
		super(parent, "Reported information", 500, 400);

		Container contentPane = getContentPane();
		Box box1 = Box.createVerticalBox();
		box1.setAlignmentX(LEFT_ALIGNMENT); // makes the box fill the window
											// horizontally
		contentPane.add("Center", box1);

		// The scroll pane lets text longer than the 500 by 400 window be scrolled.
		JScrollPane scrollPane = new JScrollPane(new JTextArea(_info));
		addIndentedElement(box1, scrollPane, leftIndent, rightIndent);
		createOKCancelAbortButtons();
	}
}
