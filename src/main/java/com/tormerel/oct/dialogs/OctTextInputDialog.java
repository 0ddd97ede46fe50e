/*
 * Builds a dialog that shows a prompt label above a text field pre-filled with a default value,
 * and returns the typed text through getText. Pressing Enter in the field calls okHit before the
 * event reaches the superclass handler.
 */
package com.tormerel.oct.dialogs;

import com.tormerel.oct.gui.OctMdiFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The block diagram editor text input dialog.
 */

public class OctTextInputDialog extends OctGenericDialog implements ActionListener {
	public OctTextInputDialog(OctMdiFrame _parent, String _title, String _info, String _defaultValue) {
		super(_parent, _title, 300, 105);
		Container contentPane = getContentPane();

		Box box1 = Box.createVerticalBox();
		box1.setAlignmentX(Component.LEFT_ALIGNMENT);
		contentPane.add("Center", box1);

		super.lineSpace(box1, smallLineSpace);
		box1.add(new JLabel("  " + _info));
		textField = new JTextField(_defaultValue);
		textField.addActionListener(this);
		super.addIndentedElement(box1, textField, 5, rightIndent);
		// Selecting the default text means the first keystroke replaces it rather than appending
		// to it.
		textField.selectAll();

		super.createOKCancelButtons();
		}

	public void actionPerformed(ActionEvent _evt) {
		Object source = _evt.getSource();

		// A JTextField fires an action event when Enter is pressed, so only that key reaches okHit
		// here.
		if (source == textField)
			okHit();

		super.actionPerformed(_evt);
		}

	public String getText() {
		return textField.getText();
		}

	protected JTextField textField;
}
