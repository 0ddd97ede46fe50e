/*
 * Lets the user pick which of the owning node's variables a port carries, and in what order. Two
 * lists are built: the node's available variables minus those already on the port, and the port's
 * current variables. Buttons and double-clicks move entries between the lists, and Up/Down reorder
 * the port list. The port itself is only changed on OK, when its variable vector is refilled from
 * the port list. setPort must run before createGUIElements, since the list building reads the port
 * and node it stores.
 */
package com.tormerel.oct.dialogs;

import com.tormerel.oct.elements.OctAlgorithmNode;
import com.tormerel.oct.elements.OctNode;
import com.tormerel.oct.elements.OctPort;
import com.tormerel.oct.events.OctException;
import com.tormerel.oct.gui.OctMdiFrame;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Dialog allowing graphic selection/de-selection of OctPort (and OctLink)
 * variables. Variables can also be manually reordered.
 * 
 */

public class OctPortVariableSelectionDialog extends OctGenericDialog implements ActionListener, MouseListener {

	/**
	 * Constructor.
	 * 
	 * @param _port
	 *            OctPort whose variables are being managed.
	 */
	public OctPortVariableSelectionDialog(OctMdiFrame _parent, OctPort _port) throws OctException {
		super(_parent, "Port " + _port.getName() + " Variable Assignment", 550, 275);
		setPort(_port);
		createGUIElements();
	}

	/**
	 * Constructor.
	 * 
	 * @param _port
	 *            OctPort whose variables are being managed.
	 */
	public OctPortVariableSelectionDialog(JDialog _parent, OctPort _port) throws OctException {
		super(_parent, "Port " + _port.getName() + " Variable Assignment", 550, 275);
		setPort(_port);
		createGUIElements();
	}

	public void setPort(OctPort _port) throws OctException {
		// The dialog edits the port returned by getRealPort rather than the one passed in. It
		// fails at once with an OctException when there is none, so later code never sees a null
		// port.
		port = _port.getRealPort();
		if (port == null) throw new OctException("NULL real port");
		// The node and direction come from the port as passed, not from the real port.
		node = _port.getNode();
		direction = _port.getDirection();
	}

	protected void createGUIElements() throws OctException {
		Vector availableVars = node.getAvailableVariables(port);
		Vector portVars = port.getVariables();
		// Every variable already on the port is dropped from the available vector, so no variable
		// shows in both lists when the dialog opens.
		availableVars.removeAll(portVars);

		Container contentPane = getContentPane();
		Box boxH = Box.createHorizontalBox();
		boxH.setAlignmentX(LEFT_ALIGNMENT);
		contentPane.add("Center", boxH);
		availableList = addList(boxH, availableVars, "Available Node Variables");
		availableList.addMouseListener(this);
		contentPane.add("Center", boxH);

		JPanel buttons = new JPanel();
		boxH.add(buttons);
		GridBagLayout layout = new GridBagLayout();
		buttons.setLayout(layout);
		GridBagConstraints constraints = createGridBagConstraints();
		// All four buttons get 25-pixel side padding. Only the first gets top padding and only the
		// last gets bottom padding, so the column is padded as one group with no gaps between
		// buttons.
		int leftPad = 25;
		int rightPad = 25;
		int topPad = 25;
		int bottomPad = 25;
		addToPort = addButton(buttons, "Add to port ==>", constraints, 0, 0, leftPad, rightPad,
				topPad, 0);
		addAllToPort = addButton(buttons, "Add all to port ==>", constraints, 0, 1, leftPad,
				rightPad, 0, 0);
		removeFromPort = addButton(buttons, "<== Remove from port", constraints, 0, 2, leftPad,
				rightPad, 0, 0);
		removeAllFromPort = addButton(buttons, "<== Remove all", constraints, 0, 3, leftPad,
				rightPad, 0, bottomPad);

		Box boxV = Box.createVerticalBox();
		boxH.add(boxV);
		portList = addList(boxV, portVars, "Selected Port Variables");
		portList.addMouseListener(this);
		Box boxH2 = Box.createHorizontalBox();
		boxV.add(boxH2);
		raisePortVariable = addButton(boxH2, "Up");
		lowerPortVariable = addButton(boxH2, "Down");
		createOKCancelButtons();
	}

	/**
	 * Interface MouseListener.
	 */
	public void mouseClicked(MouseEvent _evt) {
		Object source = _evt.getSource();
		// Only an exact count of 2 moves anything. A single or triple click, with a count of 1 or
		// 3, just changes the selection.
		int clickCount = _evt.getClickCount();
		// Did the user select an object in available variables list and
		// double-click?
		if ((source == availableList) && (clickCount == 2)) {
			// A double-click in the available list moves its selected entries to the port list.
			// The branch below does the reverse.
			moveSelectedObjects(availableList, portList);
		} // Did the user select an object in the port variables list and
			// double-click
		else if ((source == portList) && (clickCount == 2)) {
			moveSelectedObjects(portList, availableList);
		}
	}

	public void mousePressed(MouseEvent _evt) {
	}

	public void mouseReleased(MouseEvent _evt) {
	}

	public void mouseEntered(MouseEvent _evt) {
	}

	public void mouseExited(MouseEvent _evt) {
	}

	/**
	 * Interface ActionListener.
	 */
	public void actionPerformed(ActionEvent _evt) {
		Object source = _evt.getSource();

		// Each button maps to one move or reorder on the two lists. None of them touches the port
		// until OK is pressed.
		if (source == addAllToPort) {
			moveAllObjects(availableList, portList);
		} else if (source == addToPort) {
			moveSelectedObjects(availableList, portList);
		} else if (source == removeAllFromPort) {
			moveAllObjects(portList, availableList);
		} else if (source == removeFromPort) {
			moveSelectedObjects(portList, availableList);
		} else if (source == raisePortVariable) {
			raiseListElement(portList);
		} else if (source == lowerPortVariable) {
			lowerListElement(portList);
		} else if (source == okButton) {
			try {
				// The port's vector is cleared and then refilled in the list's order. This way
				// Up/Down reordering and removals both take effect, not just additions.
				port.getVariables().removeAllElements();
				DefaultListModel portModel = (DefaultListModel) portList.getModel();
				int varCount = portModel.getSize();
				for (int i = 0; i < varCount; ++i) {
					port.getVariables().add(portModel.getElementAt(i));
				}
			} catch (OctException _e) {
				octMdiFrame.reportException(_e);
			}
			// For an input port of an algorithm node, reset the node's input
			// channels
			if (port.getDirection() == OctPort.INPUT && node instanceof OctAlgorithmNode) {
				// Only input ports of algorithm nodes reach this. Any failure is reported, not
				// thrown, so the dialog still goes on to the superclass handling below.
				try {
					((OctAlgorithmNode) node).setInputChannels(false);
				} catch (Exception e) {
					octMdiFrame.reportException(e);
				}
			}
		}
		// Every event, including the list-moving buttons, is also passed to the superclass
		// handler.
		super.actionPerformed(_evt);
	}

	/**
	 * The real port resolved in setPort, not necessarily the port given to the constructor.
	 */
	protected OctPort port;
	// Node owning the port
	protected OctNode node;
	// OUTPUT or INPUT
	protected int direction;
	protected JList portList;
	protected JList availableList;
	protected JButton addToPort;
	protected JButton addAllToPort;
	protected JButton removeFromPort;
	protected JButton removeAllFromPort;
	protected JButton raisePortVariable;
	protected JButton lowerPortVariable;
}
