package com.tormerel.oct.graphIcons;

import com.tormerel.oct.elements.OctPort;
import com.tormerel.oct.gui.OctGraphConstants;
import org.jgraph.JGraph;
import org.jgraph.graph.CellMapper;
import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.PortRenderer;
import org.jgraph.graph.PortView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

/**
 * Port view that draws an arrow just outside the node on the port's side.
 */
public class OctPortView extends PortView {

    /**
     * Only the cell, icon and position are kept. _graph and _cm are not stored.
     */
    public OctPortView(Object _cell, JGraph _graph, CellMapper _cm, OctPortIcon _portIcon, int _position) {
        super(_cell);
        portIcon = _portIcon;
        position = _position;
    }

    /** allows port renderer to be drawn at specific points around a node icon */
    public Point getLocation(EdgeView edge) {

        // The location moves outward by one box size, e.g. RIGHT with base (200,50) gives
        // (211,50). An unknown position leaves it unchanged.
        final Point pt = OctGraphConstants.toPoint(super.getLocation(edge, null));

        if(position == RIGHT) {
           pt.x += width;
        }
        else
        if(position == LEFT) {
           pt.x -= width;
        }
        else
        if(position == TOP) {
           pt.y -= height;
        }
        else
        if(position == BOTTOM) {
           pt.y += height;
        }

        return pt;
    }

    /** edges ask for this form: end them at the port's arrow as well */
    public Point2D getLocation(EdgeView edge, Point2D nearest) {
        // nearest is ignored, so every edge ends at the arrow wherever it comes from.
        return getLocation(edge);
    }

    /** provide bounding rectangle around the port */
    public Rectangle getBounds() {
        // The box is pulled back toward the node from the location. RIGHT at (211,50) gives x 200,
        // y 45 and size 11x10. TOP and BOTTOM centre it horizontally with width/2 = 5.
        Rectangle bounds = new Rectangle(getLocation(null));

        bounds.width =  width;
        bounds.height = height;

        // allow some overlap (horiz, x-direction: inward)
        if (position == LEFT)  {         bounds.x = bounds.x; }
        else
        if (position == RIGHT) {         bounds.x = bounds.x -= bounds.width; }
        else
        if ((position == TOP || position == BOTTOM)) {  bounds.x = bounds.x -= bounds.width/2; }

        // allow some overlap (vert, y-direction: inward)
        if (position == TOP)          {  bounds.y = bounds.y; }
        else
        if (position == BOTTOM)       {  bounds.y = bounds.y -= bounds.height; }
        else
        if (position == LEFT || position == RIGHT) {   bounds.y = bounds.y -= bounds.height/2; }

        return bounds;
    }

    public CellViewRenderer getRenderer() {
        return renderer;
    }

    public int getPosition() {
        return position;
    }

//-----------------------------------------------------------------------------

    public static class OctPortRenderer extends PortRenderer {

        public OctPortRenderer(OctPortView portView) {
            super();
            this.portView = portView;
        }
        private final OctPortView portView;

        /**
         * Paint the renderer.
         */
        public void paint(Graphics g) {
            // Draw the Host Port
            g.setColor(graphBackground);
            // XOR against the background means painting the same shape twice in one place erases
            // it.
            g.setXORMode(graphBackground);
            if (preview) {
                Dimension d = getSize();
                g.setColor(Color.red);
                g.drawRect(1, 1, d.width - 3, d.height - 3);
                g.drawRect(2, 2, d.width - 5, d.height - 5);
            } else {

                 // Red marks a port with no link and blue a linked one.
                 if (portView.getPort().getLink()==null)
                    g.setColor(Color.red);
                 else
                    g.setColor(Color.blue);

                Dimension d = getSize();
                int y0 = d.height / 2;
                int x0, sign;
                final int direction = portView.getPort().getDirection();
                // The tip moves to the left edge so that arrows point into the node for inputs and
                // away from it for outputs. TOP and BOTTOM keep this after the axis swap below.
                if( (direction == OctPortView.INPUT  &&
                     (portView.position==OctPortView.RIGHT || portView.position==OctPortView.BOTTOM)) ||
                    (direction == OctPortView.OUTPUT &&
                     (portView.position==OctPortView.LEFT || portView.position==OctPortView.TOP))
                    ) {
                    x0 = 0;
                    sign = -1; // arrowhead tip at the left edge
                } else {
                    x0 = d.width;
                    sign = 1; // arrowhead tip at the right edge
                }

                // For an 11x10 size with sign 1, the points are
                // (11,5),(6,0),(6,3),(0,3),(0,7),(6,7),(6,10),(11,5). The arrays belong to the
                // view and are overwritten on every paint.
                portView.xPoints[0] = x0;  // center of arrowhead
                portView.yPoints[0] = y0;
                portView.xPoints[1] = portView.xPoints[0] - sign*a;
                portView.yPoints[1] = portView.yPoints[0] - a;
                portView.xPoints[2] = portView.xPoints[1];
                portView.yPoints[2] = portView.yPoints[0] - h;
                portView.xPoints[3] = portView.xPoints[2] - sign*w;
                portView.yPoints[3] = portView.yPoints[2];
                portView.xPoints[4] = portView.xPoints[3];
                portView.yPoints[4] = portView.yPoints[0] + h;
                portView.xPoints[5] = portView.xPoints[2];
                portView.yPoints[5] = portView.yPoints[4];
                portView.xPoints[6] = portView.xPoints[1];
                portView.yPoints[6] = portView.yPoints[0] + a;
                portView.xPoints[7] = portView.xPoints[0];
                portView.yPoints[7] = portView.yPoints[0];

                // TOP and BOTTOM pass the arrays swapped, mirroring the arrow across the diagonal
                // so it points up or down.
                if(portView.position==OctPortView.LEFT  ||
                   portView.position==OctPortView.RIGHT) {
                    g.fillPolygon(portView.xPoints, portView.yPoints, nPoints);
                } else {
                    g.fillPolygon(portView.yPoints, portView.xPoints, nPoints);
                }
            }
        }

    }

//-----------------------------------------------------------------------------

    public OctPortIcon getPortIcon() { return portIcon; }

    public OctPort getPort() {
        return portIcon.getPort();
    }

//.............................................................................

    /** arrow geometry (in pixels) and the size of the port's bounding box */
    public OctPortRenderer renderer = new OctPortRenderer(this);
    protected OctPortIcon portIcon;
    /**
     * a is half the head height and h half the shaft thickness. The head length a plus the shaft
     * length w equals width 11, and 2a equals height 10, so the arrow fills the box.
     */
    protected static final int h = 2, w = 6, s = 3, a = 5, width = 11, height = 10, nPoints = 8;
    protected final int[] xPoints = new int[nPoints],  yPoints = new int[nPoints];

//-----------------------------------------------------------------------------

    /* enumeration of the possible locations at which a connector (endpoint
     * of a link line) can be attached to an artifact node in the users's workspace
     */
    protected int position;
    /**
     * Must stay equal to OctPortIcon's TOP to RIGHT values.
     */
    public static final int TOP    = 0;
    public static final int BOTTOM = 1;
    public static final int LEFT   = 2;
    public static final int RIGHT  = 3;

//..............................................................................

    /* enumeration of the possible types of connectors that can be attached
     * to an artifact node in the users's workspace
     */

    public static final int INPUT  = 1; // input connector
    /**
     * INPUT and OUTPUT are compared against OctPort.getDirection().
     */
    public static final int OUTPUT = 0; // output connector
}
