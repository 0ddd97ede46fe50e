/*
 * Tree node for a server entry of the channel tree, shown with its own icon and a bold font. It
 * can create up to three group child nodes, for sensors, algorithms and servers. Each group
 * attaches itself to this node in its constructor, so groups are added in that order. Each getter
 * returns its group, or null when that flag was false.
 */
package com.tormerel.oct.gui;

import com.rbnb.sapi.ChannelTree;

import java.awt.Font;

class OctServerTreeNode extends OctLibraryTreeNode {
	public OctServerTreeNode(OctLibraryTree _tree, ChannelTree.Node _node, boolean _groupSensors, boolean _groupAlgorithms, boolean _groupServers) {
		super(
			_tree,
			_node,
			nodeIcon,
			nodeFont,
			false
		);
		if (_groupSensors)    sensors    = new OctSensorsGroupTreeNode   (_tree, this);
		if (_groupAlgorithms) algorithms = new OctAlgorithmsGroupTreeNode(_tree, this);
		if (_groupServers)    servers    = new OctServersGroupTreeNode   (_tree, this);
	}

	protected OctLibraryTreeNode copySelf() {
		// The copy is built with all three flags false, so its group getters return null.
		return new OctServerTreeNode(octLibraryTree, (ChannelTree.Node)getUserObject(), false, false, false);
	}

	public OctSensorsGroupTreeNode getSensors() {
		return sensors;
	}
	public OctAlgorithmsGroupTreeNode getAlgorithms() {
		return algorithms;
	}
	public OctServersGroupTreeNode getServers() {
		return servers;
	}

	protected OctSensorsGroupTreeNode sensors;
	protected OctAlgorithmsGroupTreeNode algorithms;
	protected OctServersGroupTreeNode servers;

	protected static final Font nodeFont = new Font(null, Font.BOLD, 13   );
	protected static final String nodeIcon = "Images/rbnb.gif";
}
