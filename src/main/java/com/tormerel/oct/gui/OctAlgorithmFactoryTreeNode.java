/*
 * Builds the library-tree entry for an algorithm factory channel and, when given a sink and a
 * progress thread, fills a folder with one child node per algorithm class the factory reports. The
 * full constructor asks the factory server for its algorithm list, filters it by the tree's
 * display option, and adds an OctAlgorithmTreeNode for each remaining class, reporting progress as
 * it goes. The two-argument constructor, which copySelf uses, contacts no server and adds no
 * children.
 */
package com.tormerel.oct.gui;

import com.tormerel.algorithms.client.AlgorithmFactoryClient;
import com.rbnb.sapi.ChannelTree;
import com.rbnb.sapi.Sink;

import java.awt.Font;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The tree node that represents an algorithm factory.
 */

class OctAlgorithmFactoryTreeNode extends OctLibraryTreeNode {
	
	protected static final Font nodeFont = null;	// use default font
	protected static final String nodeIcon = "Images/algorithm.gif";
	
	public OctAlgorithmFactoryTreeNode(OctLibraryTree _tree,
			ChannelTree.Node _node,
			Sink _sink,
			DefaultMutableTreeNode _algorithmFolder,
			OctMonitoredExecutionThread _octMonitoredExecutionThread) {
		super(_tree, _node, nodeIcon, nodeFont, false);
		
		// With no separate folder supplied, the algorithm nodes become children of this factory
		// node itself.
		if ( _algorithmFolder == null ) {
			_algorithmFolder = this;
		}
		
		String algorithmFactoryChannel = _node.getFullName();
		AlgorithmFactoryClient algorithmFactoryClient = new AlgorithmFactoryClient(_sink, algorithmFactoryChannel);
		// The parent of the factory channel is handed to every algorithm node as its path name.
		String rbnbPathName = _node.getParent().getFullName();
		
		try {
			// Loop through the factory's algorithms and add each one as its own tree node.
			Vector algorithmList = algorithmFactoryClient.getAlgorithmList();
			Enumeration e = algorithmList.elements();
			// Cancellation is checked on each pass, so the monitoring thread can stop the listing
			// midway; nodes already added stay in the folder.
			while(e.hasMoreElements() && !_octMonitoredExecutionThread.isCanceled()) {
				String algName = (String)e.nextElement();
				// Subsystems are only shown when arranged by resource usage; ChatHosts are never shown.
				if ((algName.equals("com.tormerel.algorithms.server.Subsystem") && _tree.getDisplayOption() != OctLibraryBox.RESOURCE_USAGE) ||
						algName.equals("com.tormerel.algorithms.server.ChatHost")) {
					continue;
				}
				else {
					// For a class named a.b.Foo the last dot is at index 3, so the short name
					// starts at 4 and the nickname reads "Foo (a.b.Foo)"; a name with no dot gives
					// 0 and keeps the whole name.
					int dotLocation = algName.lastIndexOf(".") + 1;
					String nickName = algName.substring(dotLocation) + " (" + algName + ")";
					_algorithmFolder.add(new OctAlgorithmTreeNode(_tree, algName, nickName, rbnbPathName, algorithmFactoryClient, algorithmFactoryChannel));
					_octMonitoredExecutionThread.updateProgress(nickName, 3);
				}
			}
		} catch (Exception e) {
			// failure talking with the Algorithm Factory server
			_tree.reportException(e);
		}
	}
	
	public OctAlgorithmFactoryTreeNode(OctLibraryTree _tree,
			ChannelTree.Node _node) {
		super(_tree, _node, nodeIcon, nodeFont, false);
	}
	
	public boolean displayChildren() {
		return false;
	}
	
	protected OctLibraryTreeNode copySelf() {
		return new OctAlgorithmFactoryTreeNode(octLibraryTree,
				(ChannelTree.Node) getUserObject());
	}
	
}
