package com.tormerel.oct.dialogs;

import com.tormerel.oct.gui.OctMdiFrame;

import java.awt.Container;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.Box;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Dialog for reporting exceptions.
 * 
 */

public class OctReportExceptionDialog extends OctGenericDialog implements ActionListener {

	public OctReportExceptionDialog(OctMdiFrame parent, Exception _e) {
		super(parent, "Exception reported", 800, 475);

		Container contentPane = getContentPane();
		Box box1 = Box.createVerticalBox();
		box1.setAlignmentX(LEFT_ALIGNMENT); // makes the box fill the window
											// horizontally
		contentPane.add("Center", box1);

		// Dump the exception stack trace to a StringWriter, and display it
		// in the JTextArea.

		StringWriter stringWriter = new StringWriter();
		// The full trace is printed into a string so it can be shown in the dialog instead of on
		// the console.
		_e.printStackTrace(new PrintWriter(stringWriter));
		// If the exception has no message, the text starts with "null".
		String msg = _e.getMessage() + "\n*****\n" + "Stack trace:\n" + stringWriter.toString();
		JScrollPane scrollPane = new JScrollPane(new JTextArea(msg));
		addIndentedElement(box1, scrollPane, leftIndent, rightIndent);

		createOKCancelAbortButtons();
	}
}
