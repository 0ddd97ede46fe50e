/*
 * An internal window that holds an OctGraph and hands it the frame's glass pane during
 * construction, so the graph passed in must not be null.
 */
package com.tormerel.oct.gui;

import javax.swing.JInternalFrame;

public class OctInternalFrame extends JInternalFrame {
	
	protected OctGraph octGraph;
	
	public OctInternalFrame(String title, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable, OctGraph _octGraph) {
		super(title, resizable, closable, maximizable, iconifiable);
		octGraph = _octGraph;
		octGraph.setGlassPane(getGlassPane());
	}
	
	public OctGraph getGraph() {
		return octGraph;
	}
	
}
