package com.tormerel.oct.gui;

import javax.swing.JTextPane;

/**
 * The text pane of the XML view: shows the XML of the selected element.
 */
public class OctXml extends JTextPane {
	public OctXml(String _name, OctXmlView _xmlView) {
		super();
		setName(_name);
		xmlView = _xmlView;
	}

	protected OctXmlView xmlView;
}
