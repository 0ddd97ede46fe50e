/*
 * Builds a dialog where the user chooses which variables a link carries on its output and input
 * ports, with an "available" list and a "port" list for each side. The constructor stores the real
 * ports of both link ends in ports, indexed by OUTPUT and INPUT, and then createGUIElements builds
 * both columns from them. Buttons and double-clicks only move or reorder entries in the list
 * models. On OK the port lists are copied back into each port's variable vector, and
 * setInputChannels(false) is called on the input node when it is an OctAlgorithmNode.
 */
package com.tormerel.oct.dialogs;

import com.tormerel.oct.elements.OctAlgorithmNode;
import com.tormerel.oct.elements.OctLink;
import com.tormerel.oct.elements.OctNode;
import com.tormerel.oct.elements.OctPort;
import com.tormerel.oct.events.OctException;
import com.tormerel.oct.gui.OctMdiFrame;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;

/**
 * Dialog allowing graphic selection/de-selection of OctLink/OctPort
 * variables. Port variables can also be manually reordered.
 * 
 */

public class OctLinkVariableSelectionDialog extends OctGenericDialog implements ActionListener,
		MouseListener {

	protected OctLink link;

	public OctLinkVariableSelectionDialog(OctMdiFrame parent, OctLink _link) throws OctException {
		super(parent, "Link " + _link.getName() + " Variable Assignment", 800, 500);
		// Ports must be set before createGUIElements, because the lists are filled from them; a
		// null port gets empty lists instead of failing.
		ports[OUTPUT] = _link.getOutputPort().getRealPort();
		ports[INPUT] = _link.getInputPort().getRealPort();
		createGUIElements();
	}

	protected void createGUIElements() throws OctException {
		Container contentPane = getContentPane();
		Box boxH = Box.createHorizontalBox();
		boxH.setAlignmentX(LEFT_ALIGNMENT);
		contentPane.add("Center", boxH);

		// Index 0 is OUTPUT and 1 is INPUT, so the output column is added to the left of the input
		// column.
		for (int i = 0; i < 2; ++i) {
			Vector availableVars = ports[i] != null ? ports[i].getNode().getAvailableVariables(
					ports[i]) : new Vector();
			Vector portVars = ports[i] != null ? ports[i].getVariables() : new Vector();
			// Variables already on the port are dropped from the available set, so none shows in
			// both lists; e.g. available {a,b,c} with port {b} gives a,c on the left and b in the
			// port list.
			availableVars.removeAll(portVars);

			Box boxV1 = Box.createVerticalBox();
			String dir = i == INPUT ? "Input" : "Output";
			availableList[i] = addList(boxV1, availableVars, "Available " + dir
					+ " Node Variables");
			availableList[i].addMouseListener(this);
			availableList[i].setSelectedIndex(0);

			Box boxH2 = Box.createHorizontalBox();
			boxV1.add(boxH2);
			addToPort[i] = addButton(boxH2, "Add to " + dir + " Port");
			addAllToPort[i] = addButton(boxH2, "Add all to " + dir + " Port");

			Box boxV2 = Box.createVerticalBox();
			portList[i] = addList(boxV2, portVars, dir + " Port Variables");
			portList[i].addMouseListener(this);
			portList[i].setSelectedIndex(0);

			boxH2 = Box.createHorizontalBox();
			boxV2.add(boxH2);
			raisePortVariable[i] = addButton(boxH2, "Up");
			lowerPortVariable[i] = addButton(boxH2, "Down");
			removeFromPort[i] = addButton(boxH2, "Remove");
			removeAllFromPort[i] = addButton(boxH2, "Remove All");

			Box boxV3 = Box.createVerticalBox();
			boxV3.add(boxV1);
			boxV3.add(boxV2);

			boxH.add(boxV3);
		}

		createOKCancelButtons();
	}

	public void loadPortVariables(OctPort _port, JList _list) throws OctException {
		if (_port == null) throw new OctException("null port passed to loadPortVariables");
		// The vector is cleared and refilled in list order, so any Up/Down reordering becomes the
		// port's variable order; the cast assumes the list model is a DefaultListModel.
		_port.getVariables().removeAllElements();
		DefaultListModel portModel = (DefaultListModel) _list.getModel();
		int varCount = portModel.getSize();
		for (int i = 0; i < varCount; ++i) {
			_port.getVariables().add(portModel.getElementAt(i));
		}
	}

	public void actionPerformed(ActionEvent _evt) {
		Object source = _evt.getSource();

		if (source == okButton) {
			for (int i = 0; i < 2; ++i) {
				try {
					// A failure on one port is reported, and the loop still writes the other port.
					if (ports[i] != null) loadPortVariables(ports[i], portList[i]);
				} catch (OctException _e) {
					octMdiFrame.reportException(_e);
				}
			}

			// This runs after both ports are written, so the input node sees the new variable
			// lists.
			if (ports[INPUT] != null) {
				OctNode inputNode = ports[INPUT].getNode();
				if (inputNode instanceof OctAlgorithmNode) {
					try {
						((OctAlgorithmNode) inputNode).setInputChannels(false);
					} catch (Exception _e) {
						octMdiFrame.reportException(_e);
					}
				}
			}

		} else {
			// One of the buttons was clicked
			for (int i = 0; i < 2; ++i) {
				// Each button acts only on the lists of its own side, and break ends the search at
				// the first matching button.
				if (source == raisePortVariable[i]) {
					raiseListElement(portList[i]);
					break;
				}
				if (source == lowerPortVariable[i]) {
					lowerListElement(portList[i]);
					break;
				}
				if (source == addAllToPort[i]) {
					moveAllObjects(availableList[i], portList[i]);
					break;
				}
				if (source == addToPort[i]) {
					moveSelectedObjects(availableList[i], portList[i]);
					break;
				}
				if (source == removeAllFromPort[i]) {
					moveAllObjects(portList[i], availableList[i]);
					break;
				}
				if (source == removeFromPort[i]) {
					moveSelectedObjects(portList[i], availableList[i]);
					break;
				}
			}
		}
		// Every event, whether OK or a move button, is also passed to the superclass handler.
		super.actionPerformed(_evt);
	}

	/**
	 * Interface MouseListener.
	 */
	public void mouseClicked(MouseEvent _evt) {
		Object source = _evt.getSource();
		int clickCount = _evt.getClickCount();
		// Did the user select an object in a list and double-click?
		if (clickCount == 2) {
			for (int i = 0; i < 2; ++i) {
				if (source == availableList[i]) {
					moveSelectedObjects(availableList[i], portList[i]);
					return;
				}
				if (source == portList[i]) {
					moveSelectedObjects(portList[i], availableList[i]);
					return;
				}
			}
		} // Otherwise, null response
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
	 * All these arrays are indexed by OUTPUT (0) and INPUT (1).
	 */
	protected OctPort[] ports = new OctPort[2];

	protected JList portList[] = new JList[2];
	protected JButton raisePortVariable[] = new JButton[2];
	protected JButton lowerPortVariable[] = new JButton[2];
	protected JList availableList[] = new JList[2];
	protected JButton addToPort[] = new JButton[2];
	protected JButton addAllToPort[] = new JButton[2];
	protected JButton removeFromPort[] = new JButton[2];
	protected JButton removeAllFromPort[] = new JButton[2];

	protected final static int OUTPUT = 0;
	protected final static int INPUT = 1;
}
