/*
 * Pairs a view of a composite node with an OctGraph and keeps the graph in step with document
 * events and the library tree selection. Each OctEvent triggers a graph update, and each selection
 * change in the library tree updates the remembered node and the graph's cursor.
 */
package com.tormerel.oct.gui;

import com.tormerel.oct.elements.OctCompositeNode;
import com.tormerel.oct.elements.OctDocument;
import com.tormerel.oct.events.OctEvent;

import javax.swing.event.TreeSelectionEvent;

public class OctGraphView extends OctView {
	
	protected OctGraph graph;
	protected OctLibraryTreeNode selectedLibraryTreeNode;
	
	public OctGraphView(String _name,
			OctMdiFrame _octMdiFrame,
			OctDocument _octDocument,
			OctCompositeNode _viewNode,
			OctLibraryTree _libraryTree) {
		
		super(_name, _octMdiFrame, _octDocument, _viewNode, _libraryTree);

		graph = new OctGraph("OctGraph", this);
		
	}
	
	public void setGraph(OctGraph _graph) {
		graph = _graph;
	}
	
	public OctGraph getGraph() {
		return graph;
	}
	
	public OctLibraryTreeNode getSelectedLibraryTreeNode() {
		return selectedLibraryTreeNode;
	}

	public void processOctEvent(OctEvent evt) {
		// setGraph can replace the graph with null, so it is checked before updating.
		if ( graph != null ) {
			graph.update();
		}
	}

	public void valueChanged(TreeSelectionEvent _evt) {
		// Selection events from any other tree are ignored.
		if ( _evt.getSource() == libraryTree ) {
			selectedLibraryTreeNode = updateSelectedLibraryTreeNode();
			if ( selectedLibraryTreeNode != null ) {
				graph.setCursor(selectedLibraryTreeNode.getCursor());
			} else {
				graph.setCursor(null);
			}
		}
	}
		
}
