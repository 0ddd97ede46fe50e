/*
 * Base for document views that hold a name, an MDI frame, a document, a composite view node and a
 * library tree. Each view listens both to the document and to the library tree's selection. The
 * constructor's setters register this view as a listener on the document and on the tree, so the
 * tree must be non-null while a null document is allowed. Exceptions and info messages are passed
 * on to the MDI frame.
 */
package com.tormerel.oct.gui;

import com.tormerel.oct.elements.OctCompositeNode;
import com.tormerel.oct.elements.OctDocument;
import com.tormerel.oct.events.OctListener;

import javax.swing.event.TreeSelectionListener;

public abstract class OctView implements OctListener, TreeSelectionListener {
	public OctView(String _name, OctMdiFrame _octMdiFrame, OctDocument _octDocument, OctCompositeNode _viewNode, OctLibraryTree _libraryTree) {
		setName(_name);
		setOctMdiFrame(_octMdiFrame);
		setOctDocument(_octDocument);
		setViewNode(_viewNode);
		setLibraryTree(_libraryTree);
	}

	public void setName(String _name) {
		this.name = _name;
	}
	public String getName() {
		return name;
	}
	public String toString() {
		return getName();
	}

	public void setOctMdiFrame(OctMdiFrame _octMdiFrame) {
		this.octMdiFrame = _octMdiFrame;
	}
	public OctMdiFrame getOctMdiFrame() {
		return octMdiFrame;
	}
	
	public void setOctDocument(OctDocument _octDocument) {
		octDocument = _octDocument;
		// A null document is stored without any listener being registered.
		if (octDocument != null) {
			octDocument.addOctListener(this);
		}
	}
	public OctDocument getOctDocument() {
		return octDocument;
	}
	
	public void setViewNode(OctCompositeNode _viewNode) {
		viewNode = _viewNode;
	}
	public OctCompositeNode getViewNode() {
		return viewNode;
	}

	public void setLibraryTree(OctLibraryTree _libraryTree) {
		libraryTree = _libraryTree;
		// Unlike the document setter, this dereferences the tree with no null check.
		libraryTree.addTreeSelectionListener(this);
	}
	public OctLibraryTree getLibraryTree() {
		return libraryTree;
	}

	/**
	 * Stores nothing; it only returns the library tree's current selection.
	 */
	public OctLibraryTreeNode updateSelectedLibraryTreeNode() {
		return libraryTree.getSelectedLibraryTreeNode();
	}
	
	public void reportException(Exception _e) {
		octMdiFrame.reportException(_e);
	}
	public void reportInfo(String _info) {
		octMdiFrame.reportInfo(_info);
	}
	
	protected String name;
	/**
	 * Package-private, unlike the other fields, so classes in this package can reach the frame
	 * directly.
	 */
	OctMdiFrame octMdiFrame;
	protected OctDocument     octDocument;
	protected OctCompositeNode  viewNode;
	protected OctLibraryTree     libraryTree;

	protected static final boolean debugEvents = false;
}
