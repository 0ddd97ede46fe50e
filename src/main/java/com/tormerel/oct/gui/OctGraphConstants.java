package com.tormerel.oct.gui;

import com.tormerel.oct.graphIcons.OctLinkIcon;
import com.jgraph.graph.Edge;
import com.jgraph.graph.GraphConstants;

public class OctGraphConstants extends GraphConstants {
	
	public static final Edge.Routing ROUTING_SIMPLE = new OctLinkIcon.DefaultRouting();
	
}
