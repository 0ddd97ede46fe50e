/*
 * Builds a fixed form for configuring alert notifications: a monitor name, then email, phone and
 * log-file sections. Each section is headed by a check box and followed by indented label, field
 * and Browse rows. Everything is stacked top to bottom in one vertical box in the center, and the
 * base class adds the OK and Cancel row at the bottom. Button handling is left to the base class.
 */
package com.tormerel.oct.dialogs;

import com.tormerel.oct.gui.OctMdiFrame;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class OctAlertMonitorConfigDialog extends OctGenericDialog
implements ActionListener {
	public OctAlertMonitorConfigDialog(OctMdiFrame _parent) {
		super(_parent, "Alert Monitor Configuration", 450, 525);

		Container contentPane = getContentPane();
		Box box1 = Box.createVerticalBox();
		box1.setAlignmentX(LEFT_ALIGNMENT);
		contentPane.add("Center", box1);
		lineSpace(box1, smallLineSpace);
		box1.add(new JLabel("  Monitor Name:"));
		// The name field uses the 5-pixel small spacing as its left indent, so it sits closer to
		// the edge than the 50-pixel indented rows below it.
		addIndentedElement(box1, new JTextField("Alert Monitor-1"),
			smallLineSpace, rightIndent);
		lineSpace(box1, largeLineSpace);
		emailBox = addCheckBox(box1, "Notify by email", true);
		lineSpace(box1, smallLineSpace);
		addIndentedElement(box1, new JLabel("Email address:"), leftIndent, rightIndent);
		addIndentedElement(box1, new JTextField("nobody@localhost "), leftIndent, rightIndent);
		lineSpace(box1, smallLineSpace);
		addIndentedElement(box1, new JLabel("SMTP Server:"), leftIndent, rightIndent);
		addIndentedElement(box1, new JTextField("smtp.example "), leftIndent, rightIndent);
		lineSpace(box1, largeLineSpace);
		pageBox = addCheckBox(box1, "Notify by phone", false);
		addIndentedElement(box1, new JLabel("Phone number:"), leftIndent, rightIndent);
		addIndentedElement(box1, new JTextField("(123) 456-7890 "), leftIndent, rightIndent);
		lineSpace(box1, smallLineSpace);
		addIndentedElement(box1, new JLabel("Message file:"), leftIndent, rightIndent);
		addIndentedElement(box1, new JTextField("message-Alert Monitor-1.wav"),
			leftIndent, rightIndent);
		addIndentedElement(box1, new JButton("Browse..."), leftIndent, rightIndent);
		lineSpace(box1, largeLineSpace);
		fileBox = addCheckBox(box1, "Log alerts to data file", false);
		lineSpace(box1, smallLineSpace);
		addIndentedElement(box1, new JLabel("Log File:"), leftIndent, rightIndent);
		addIndentedElement(box1, new JTextField("log-Alert Monitor-1.txt"), leftIndent,
			rightIndent);
		addIndentedElement(box1, new JButton("Browse..."), leftIndent, rightIndent);
		lineSpace(box1, largeLineSpace);

		createOKCancelButtons();
	}

	/**
	 * Check boxes added through addCheckBox also report here. The base handler acts only on its
	 * OK, Cancel and Abort buttons, so check-box clicks change nothing else.
	 */
	public void actionPerformed(ActionEvent _evt) {
		super.actionPerformed(_evt);
	}

	JCheckBox emailBox, pageBox, fileBox;
}
