/*
 * Shows an algorithm node's properties as rows of label, text field and italic info text, and on
 * OK writes the edited values back into the node. createGUIElements rebuilds the grid and fills
 * three Vectors that map fields to properties; loadProperties reads those same Vectors, so the
 * grid must exist before OK is handled. The document is then asked to verify the node against the
 * server. On failure the dialog warns, rebuilds from the node and stays open; otherwise the base
 * class hides it with the OK flag set.
 */
package com.tormerel.oct.dialogs;

import com.tormerel.oct.elements.OctAlgorithmNode;
import com.tormerel.oct.elements.OctDocument;
import com.tormerel.oct.events.OctException;
import com.tormerel.oct.gui.OctMdiFrame;

import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class OctAlgorithmPropertiesDialog extends OctGenericDialog
	implements ActionListener {
		public OctAlgorithmPropertiesDialog(OctMdiFrame _parent,
			OctDocument _octDocument, OctAlgorithmNode _node) {
				super(_parent, "Algorithm " + _node.getName() + " Properties",
					defaultWidth, defaultHeight);

				node = _node;
				octDocument = _octDocument;
				createGUIElements();
		}

		protected void createGUIElements() {
			Container contentPane = getContentPane();
			// Clearing the pane lets this method run again after a failed server check without
			// stacking a second grid and button row.
			contentPane.removeAll();
			Box boxH = Box.createHorizontalBox();
			boxH.setAlignmentX(LEFT_ALIGNMENT);
			JPanel panel = new JPanel();
			contentPane.add("Center", new JScrollPane(panel));
			GridBagLayout layout = new GridBagLayout();
			panel.setLayout(layout);
			Hashtable properties = node.getProperties();
			Hashtable propertiesInfo = node.getPropertiesInfo();
			editablePropertyKeys.removeAllElements();
			editablePropertyFields.removeAllElements();
			outputChannelFields.removeAllElements();
			Font infoFont = new Font(null, Font.ITALIC, 11);
			int count = createPropertyFields(properties, propertiesInfo, panel,
				infoFont);
			// Example: 10 rows give 100 + 10*25 = 350 pixels; 20 rows would give 600, which is
			// capped at 500, and the scroll pane covers the rest.
			int height = baseHeight + count*deltaHeight;
			if(height>defaultHeight) height = defaultHeight;
			centerDialog(getParent().getBounds(), defaultWidth, height);
			createOKCancelButtons();
		}

		protected int addLabeledTextField(JPanel _panel, Font _infoFont,
			GridBagConstraints _constraints, String _label, String _value,
			String _info, String _suffix, int _i, boolean _isInput,
			boolean _isOutput) {
				int leftPad = 5, rightPad = 5, topPad = 5, bottomPad = 5;
				// An Icon property gets no row and the row index is returned unchanged, so the
				// next property takes that grid row.
				if(_label.equals("Icon")) return _i;
				String label = _label +_suffix + ":";
				// Columns are 0 for the right-aligned label, 1 for the value field and 2 for the
				// info text; a label A with suffix " (Input-2)" shows as "A (Input-2):".
				addComponent(_panel, new JLabel(label, SwingConstants.RIGHT),
					_constraints, 0, _i, leftPad, rightPad, topPad, 0);
				JTextField textField = new JTextField(_value);
				addComponent(_panel, textField, _constraints, 1, _i, leftPad,
					rightPad, topPad, 0);
				addComponent(_panel, new JLabel(_info), _constraints, 2, _i,
					leftPad, rightPad, topPad, 0).setFont(_infoFont);
				// Output channel fields stay editable and are collected in display order. Input
				// channel rows and non-editable properties become read-only. Every other field is
				// recorded with its key as parallel entries.
				if(_isOutput) outputChannelFields.addElement(textField);
				else if(!_isInput && propertyIsUserEditable(_label)) {
					editablePropertyKeys.addElement(_label);
					editablePropertyFields.addElement(textField);
				} else textField.setEditable(false);
				return _i+1;
		}

		protected int createPropertyFields(Hashtable _properties,
			Hashtable _propertiesInfo, JPanel _panel, Font _infoFont) {
				GridBagConstraints constraints = createGridBagConstraints();
				int count = 0;
				// Hashtable keys come in hash order, so row order does not follow the order
				// properties were added.
				Enumeration e = _properties.keys();
				while(e.hasMoreElements()) {
					Object property = e.nextElement();
					Object propertyValue = _properties.get(property);
					Object propertyInfo = _propertiesInfo.get(property);
					// The channel value tables get no rows of their own; their values are shown
					// against the matching name lists below.
					if(propertyIsInputChannels(property) ||
						propertyIsOutputChannels(property)) continue;
					// A name list that is a Vector expands into one row per channel; a name list
					// of any other type falls through to a single read-only row.
					if((propertyIsInputChannelNames(property) ||
						propertyIsOutputChannelNames(property)) &&
							propertyValue instanceof Vector) {
								Vector channelNames = (Vector)propertyValue;
								boolean isInput = false, isOutput = false;
								Vector channels, channelInfos;
								String suffix;
								if(propertyIsInputChannelNames(property)) {
									channels = (Vector)
										_properties.get("InputChannels");
									channelInfos = (Vector)
										_propertiesInfo.get("InputChannels");
									suffix = "Input";
									isInput = true;
								} else {
									channels = (Vector)
										_properties.get("OutputChannels");
									channelInfos = (Vector)
										_propertiesInfo.get("OutputChannels");
									suffix = "Output";
									isOutput = true;
								}
								// The channel value Vector is read at each name's index, so it
								// must hold at least as many entries as the name list; the info
								// Vector may be absent.
								int nChannels = channelNames.size();
								for(int i=0; i<nChannels; i++) {
									String label = channelNames.
										elementAt(i).toString();
									String value = channels.
										elementAt(i).toString();
									String info = channelInfos!=null ?
										channelInfos.elementAt(i).
											toString():"";
									count = addLabeledTextField(_panel,
										_infoFont, constraints, label,
										value, info, " (" + suffix + "-" +
										(i+1) + ")", count, isInput, isOutput);
								}
					} else {
						String label = property.toString();
						String value = propertyValue.toString();
						String info = propertyInfo!=null ?
							propertyInfo.toString() : "";
						count = addLabeledTextField(_panel, _infoFont,
							constraints, label, value, info, "", count,
							false, false);
					}
				}
				return count;
		}

		public boolean propertyIsUserEditable(Object _property) {
			String propString = _property.toString();
			// Name, RBNB, Icon, SubscriptionStart and the four channel entries are never recorded
			// as editable, so loadProperties never writes them back.
			return(!propString.equals("Name") &
				!propString.equals("RBNB") &
				!propString.equals("Icon") &
				!propString.equals("SubscriptionStart") &
				!propertyIsInputChannelNames(propString)  &
				!propertyIsInputChannels(propString)  &
				!propertyIsOutputChannelNames(propString)  &
				!propertyIsOutputChannels(propString));
		}

		public boolean propertyIsInputChannelNames(Object _property) {
			String propString = _property.toString();
			return propString.equals("InputChannelNames");
		}

		public boolean propertyIsInputChannels(Object _property) {
			String propString = _property.toString();
			return propString.equals("InputChannels");
		}

		public boolean propertyIsOutputChannelNames(Object _property) {
			String propString = _property.toString();
			return propString.equals("OutputChannelNames");
		}

		public boolean propertyIsOutputChannels(Object _property) {
			String propString = _property.toString();
			return propString.equals("OutputChannels");
		}

		/**
		 * Copies each recorded editable field's text into its key as a String, whatever type the
		 * value had before. It then overwrites the OutputChannels Vector entry by entry and hands
		 * the table to node.setProperties.
		 */
		public void loadProperties() throws OctException {
			Hashtable properties = node.getProperties();
			int nProps = editablePropertyKeys.size();
			for(int i=0; i<nProps; i++) {
				Object key = editablePropertyKeys.elementAt(i);
				JTextField valueField = (JTextField)
					editablePropertyFields.elementAt(i);
				properties.put(key, valueField.getText());
			}
			Vector outputChannels = (Vector)properties.get("OutputChannels");
			int nOutputs = outputChannels.size();
			// Field i is matched to output channel i. This holds when OutputChannelNames and
			// OutputChannels have the same length, since output fields were recorded in channel
			// order.
			for(int i=0; i<nOutputs; i++) {
				JTextField valueField = (JTextField)
					outputChannelFields.elementAt(i);
				outputChannels.setElementAt(valueField.getText(), i);
			}
			properties.put("OutputChannels", outputChannels);
			node.setProperties(properties);
		}

		public void actionPerformed(ActionEvent _evt) {
			Object source = _evt.getSource();
			if(source==okButton) {
				try {
					// If writing back fails, the exception is reported and the dialog stays open
					// with its OK flag unchanged.
					loadProperties();
				} catch(OctException oe) {
					octMdiFrame.reportException(oe);
					return;
				}
				// A failed check rebuilds the grid from the node's current properties and returns
				// before the base handler, so the dialog remains visible.
				if(!octDocument.algorithmPropertiesVerifiedByServer(node,
					octMdiFrame.getServerIPAddress(), false)) {
						JOptionPane.showMessageDialog(octMdiFrame,
							"Server-side properties of\n" + node.getName() +
							"\nchanged by algorithm toolbox!");
						createGUIElements();
						invalidate();
						validate();
						return;
				}
			}
			// Cancel, and OK after a passed check, reach the base handler, which sets or clears
			// the flag and hides the dialog.
			super.actionPerformed(_evt);
		}

		protected OctAlgorithmNode node;
		protected OctDocument octDocument;
		/**
		 * Parallel lists filled by addLabeledTextField: key i belongs to editable field i, and
		 * outputChannelFields holds one field per output channel.
		 */
		protected Vector editablePropertyKeys = new Vector(5, 5),
			editablePropertyFields = new Vector(5, 5),
			outputChannelFields = new Vector(5, 5);
		protected static final int defaultHeight = 500, defaultWidth = 800,
			baseHeight = 100, deltaHeight = 25;
}
