package com.tormerel.oct.dialogs;

import com.tormerel.oct.elements.OctDocument;
import com.tormerel.oct.events.OctException;
import com.tormerel.oct.gui.OctMdiFrame;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Dialog to set various Object Configuration Tool options.
 * 
 */

public class OctOptionsDialog extends OctGenericDialog implements ActionListener {

	/**
	 * Constructor.
	 * 
	 * @param _serverIPAddress
	 *            (optional) current server IP address.
	 * @param _octDocument
	 *            document on which to potentially set the default
	 *            subscription start datum.
	 */
	public OctOptionsDialog(OctMdiFrame parent, String _serverIPAddress, OctDocument _octDocument) {
		// The address is kept as passed in until OK or Cancel replaces it.
		super(parent, "Object Configuration Setup", 450, 220);
		serverIPAddress = _serverIPAddress;
		octDocument = _octDocument;
		Container contentPane = getContentPane();
		Box box1 = Box.createVerticalBox();
		box1.setAlignmentX(LEFT_ALIGNMENT); // makes the box fill the window
											// horizontally
		contentPane.add("Center", box1);

		lineSpace(box1, smallLineSpace);
		JPanel serverPanel = new JPanel();
		box1.add(serverPanel);
		serverPanel.setLayout(new BoxLayout(serverPanel, BoxLayout.PAGE_AXIS));
		// Server address
		serverPanel.add(new JLabel("  Location of OHM Resources (RBNB server address):"));
		serverTextField = new JTextField(serverIPAddress);
		addIndentedElement(box1, serverTextField, 5, 5);

		lineSpace(box1, largeLineSpace);
		JPanel subscribePanel = new JPanel();
		box1.add(subscribePanel);
		subscribePanel.setLayout(new BoxLayout(subscribePanel, BoxLayout.PAGE_AXIS));
		subscribePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED),
				"Algorithm subscription start:"));

		// Subscription start variable
		ButtonGroup newestOrOldestGroup = new ButtonGroup();
		// The document's subscription start must not be null. Any value other than "newest"
		// preselects the "oldest" option.
		boolean subscribeNewest = octDocument.getSubscriptionStart().equals("newest");
		subscribeNewestButton = addRadioButton(null, newestOrOldestGroup,
				"newest (to monitor real-time data)", subscribeNewest);
		subscribeOldestButton = addRadioButton(null, newestOrOldestGroup,
				"oldest (to analyze archived data)", !subscribeNewest);
		subscribePanel.add(subscribeNewestButton);
		subscribePanel.add(subscribeOldestButton);

		lineSpace(box1, largeLineSpace);
		createOKCancelButtons();

		// Set focus to server address when window opens
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				serverTextField.requestFocus();
				// Putting the caret after the existing address lets the user edit it without
				// retyping it.
				serverTextField.setCaretPosition(serverTextField.getText().length());
			}
		});

	}

	/**
	 * Returns the server IP address entered by the user.
	 */
	public String getServerIPAddress() {
		// Returns null after Cancel. Before any button is pressed, it returns the address given to
		// the constructor.
		return serverIPAddress;
	}

	/**
	 * Handles user choices from the dialog.
	 */
	public void actionPerformed(ActionEvent _evt) {

		Object source = _evt.getSource();

		if (source == okButton) {
			// The typed text is taken as is. An empty field yields an empty string, not null.
			serverIPAddress = serverTextField.getText();
			try {
				if (subscribeNewestButton.isSelected()) {
					octDocument.setSubscriptionStart("newest");
				} else {
					octDocument.setSubscriptionStart("oldest");
				}
			} catch (OctException _e) {
				// If setting the subscription start fails, the failure is reported, but the dialog
				// still closes and keeps the new address.
				reportException(_e);
			}
			okHit();
		} else if (source == cancelButton) {
			// Null tells callers that the dialog was cancelled.
			serverIPAddress = null;
		}
		super.actionPerformed(_evt);

	}

	JRadioButton subscribeNewestButton; // real-time option
	JRadioButton subscribeOldestButton; // archived option
	JTextField serverTextField;
	String serverIPAddress; // user-selected server IP address
	OctDocument octDocument;

}
