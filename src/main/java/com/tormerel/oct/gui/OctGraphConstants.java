/*
 * Extends the JGraph constants with one shared simple routing instance for link edges and a helper
 * that turns double-precision points into integer AWT points.
 */
package com.tormerel.oct.gui;

import com.tormerel.oct.graphIcons.OctLinkIcon;
import org.jgraph.graph.Edge;
import org.jgraph.graph.GraphConstants;

import java.awt.Point;
import java.awt.geom.Point2D;

public class OctGraphConstants extends GraphConstants {
	
	public static final Edge.Routing ROUTING_SIMPLE = new OctLinkIcon.DefaultRouting();
	
	/** rounds a JGraph Point2D to a Point; null stays null */
	public static Point toPoint(Point2D _p) {
		// Math.round rounds halves upward, so (2.5, -2.5) becomes (3, -2).
		return (_p == null) ? null : new Point((int) Math.round(_p.getX()), (int) Math.round(_p.getY()));
	}

}
