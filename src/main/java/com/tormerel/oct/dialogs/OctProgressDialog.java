/*
 * Shows a small undecorated, non-resizable message dialog during a lengthy operation. It switches
 * the parent frame to the wait cursor on construction and restores the saved cursor in dispose.
 * setMsgText replaces the message, and show paints the dialog at once.
 */
package com.tormerel.oct.dialogs;

import com.tormerel.oct.gui.OctMdiFrame;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JRootPane;

/**
 * Informational dialog informing user about a lengthy operation.
 * 
 */

public class OctProgressDialog extends OctGenericDialog implements ActionListener {

	public OctProgressDialog(OctMdiFrame _parent, String _title, String _info) {
		super(_parent, _title, 300, 105, false);

		if (octMdiFrame != null) {
			oldCursor = octMdiFrame.getCursor();
			octMdiFrame.setCursor(waitCursor);
			setCursor(waitCursor);
		}

		info = new JLabel(_info, JLabel.CENTER);

		getContentPane().add(info);

		setUndecorated(true);
		getRootPane().setWindowDecorationStyle(JRootPane.PLAIN_DIALOG);

		setResizable(false);

	}

	/**
	 * Changes the information displayed by the dialog to _newText.
	 */

	public void setMsgText(String _newText) {
		info.setText(_newText);
	}

	public void show() {
		super.show();
		// Painting here, rather than waiting for a queued repaint, lets the message appear even if
		// the caller keeps the event thread busy.
		update(getGraphics());
	}

	/**
	 * Interface ActionListener.
	 */
	public void actionPerformed(ActionEvent _evt) {
	}

	public void dispose() {
		super.dispose();
		if (octMdiFrame != null) {
			// oldCursor is only saved when a frame exists, so the same check guards the restore.
			octMdiFrame.setCursor(oldCursor);
		}
	}

	protected final static Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);

	JLabel info;
	Cursor oldCursor;
}
