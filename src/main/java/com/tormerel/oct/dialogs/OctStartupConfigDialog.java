package com.tormerel.oct.dialogs;

import com.tormerel.oct.gui.OctMdiFrame;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Lets the user choose whether to start a new OHM Object Configuration, and on
 * which server, or to open an existing configuration, and which one.
 * 
 */

public class OctStartupConfigDialog extends OctGenericDialog implements ActionListener, FocusListener {

	/**
	 * Constructor.
	 * 
	 * @param _serverIPAddress
	 *            (optional) current server IP address.
	 */
	public OctStartupConfigDialog(OctMdiFrame parent, String _serverIPAddress) {
		super(parent, "Object Configuration Setup", 450, 275);
		serverIPAddress = _serverIPAddress;
		Container contentPane = getContentPane();
		Box box1 = Box.createVerticalBox();
		box1.setAlignmentX(LEFT_ALIGNMENT); // makes the box fill the window
											// horizontally
		ButtonGroup newOrOpenGroup = new ButtonGroup();
		contentPane.add("Center", box1);

		lineSpace(box1, smallLineSpace);
		// New case
		newCaseButton = addRadioButton(box1, newOrOpenGroup,
				"Create new OHM Object Configuration", true);
		lineSpace(box1, smallLineSpace);
		// Server address
		addIndentedElement(box1, new JLabel("Location of OHM Resources (RBNB server address):"),
				leftIndent, rightIndent);
		serverTextField = new JTextField(serverIPAddress);
		// Pressing Enter in either field acts as OK, using whichever option is selected at that
		// moment.
		serverTextField.addActionListener(this);
		serverTextField.addFocusListener(this);
		addIndentedElement(box1, serverTextField, leftIndent, rightIndent);

		lineSpace(box1, largeLineSpace);

		// Open existing case
		openCaseButton = addRadioButton(box1, newOrOpenGroup,
				"Open existing OHM Object Configuration", true);
		lineSpace(box1, smallLineSpace);
		// Open existing case filename
		addIndentedElement(box1, new JLabel("Configuration File:"), leftIndent, rightIndent);
		fileTextField = new JTextField("");
		fileTextField.addActionListener(this);
		fileTextField.addFocusListener(this);
		addIndentedElement(box1, fileTextField, leftIndent, rightIndent);
		browseButton = new JButton("Browse...");
		browseButton.addActionListener(this);
		addIndentedElement(box1, browseButton, leftIndent, rightIndent);

		lineSpace(box1, largeLineSpace);
		createOKCancelButtons();

		// Set focus to server address when window opens
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				serverTextField.requestFocus();
				// Focusing this field also selects "new" through focusGained.
				serverTextField.setCaretPosition(serverTextField.getText().length());
			}
		});

	}

	/**
	 * Returns the server IP address entered by the user.
	 */
	public String getServerIPAddress() {
		// Null if an existing file was chosen or the dialog was cancelled.
		return serverIPAddress;
	}

	/**
	 * Returns the xml configuration file name entered by the user.
	 */
	public String getCaseFileName() {
		return caseFileName;
	}

	/**
	 * Choosing a file accepts the dialog at once. If the chooser is cancelled, the dialog stays
	 * open with "open" selected.
	 */
	public void selectCaseFile() {
		newCaseButton.setSelected(false);
		openCaseButton.setSelected(true);
		String filename = octMdiFrame.userSelectsXmlFileName(
				"Open OCT Case", "Open");
		if (filename != null) {
			fileTextField.setText(filename);
			serverIPAddress = null;
			caseFileName = fileTextField.getText();
			okHit();
		}
	}

	/**
	 * Handles user choices from the dialog.
	 */
	public void actionPerformed(ActionEvent _evt) {

		Object source = _evt.getSource();

		// After OK, exactly one of serverIPAddress and caseFileName is non-null. After Cancel,
		// both are null.
		if (source == okButton || source == serverTextField || source == fileTextField) {
			if (newCaseButton.isSelected()) {
				serverIPAddress = serverTextField.getText();
				caseFileName = null;
			} else {
				serverIPAddress = null;
				caseFileName = fileTextField.getText();
			}
			okHit();
		} else if (source == cancelButton) {
			serverIPAddress = null;
			caseFileName = null;
		} else if (source == browseButton) {
			// The generic handler still runs afterwards, even if selectCaseFile has already called
			// okHit.
			selectCaseFile();
		}
		super.actionPerformed(_evt);

	}

	/**
	 * If the user starts typing either in the server address or config file
	 * name fields, the corresponding option becomes automatically selected.
	 * This saves a button selection.
	 * 
	 */
	public void focusGained(FocusEvent _evt) {
		// Switching the radio buttons on focus makes whichever field the user types in decide how
		// OK is handled.
		Object source = _evt.getSource();
		if (source == serverTextField) {
			newCaseButton.setSelected(true);
			openCaseButton.setSelected(false);
		} else if (source == fileTextField) {
			newCaseButton.setSelected(false);
			openCaseButton.setSelected(true);
		}
	}

	public void focusLost(FocusEvent _evt) {
	}

	/**
	 * Buttons
	 */
	JRadioButton newCaseButton;
	JRadioButton openCaseButton;
	JButton browseButton;
	/**
	 * User-selected parameters
	 */
	JTextField serverTextField;
	JTextField fileTextField;
	String serverIPAddress; // user-selected server IP address
	String caseFileName; // user-selected OCT config xml file

}
