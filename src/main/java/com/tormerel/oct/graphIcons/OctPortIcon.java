package com.tormerel.oct.graphIcons;

import com.tormerel.oct.elements.OctLink;
import com.tormerel.oct.elements.OctPort;
import com.tormerel.oct.events.OctException;
import com.tormerel.oct.gui.OctGraphConstants;
import org.jgraph.JGraph;
import org.jgraph.graph.CellMapper;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.PortView;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * Port cell wrapping an OctPort. Its offset is in PERMILLE units of the node's size.
 */
public class OctPortIcon extends DefaultPort {

    public OctPortIcon(OctPort _port) {
        super(_port);
    }

    /** assign the connector endpoint (i.e. port) position to the artifact node.
     * The connector is used to draw the endpoint of a line from an Output port on
     * one artifact node to the Input port of another artifact node.
     */
    public void updateOffset() {
        // Inputs go left and outputs go right. Any other direction keeps the current position and
        // offset.
        final int direction = getPort().getDirection();

        if(direction == OctPortView.INPUT) { // input port
            setPosition(LEFT);
        }
        else if(direction == OctPortView.OUTPUT) { // output port
            setPosition(RIGHT);
        }
    }

    /** gets the OctPort associated with this PortIcon */
    public OctPort getPort() {
        // Returns null, after printing a message, when the user object is not an OctPort.
        Object userObject = getUserObject();
        if(userObject instanceof OctPort) {
            return (OctPort) userObject;
        } else {
           System.out.println("getPort() return null???");
           return null;
        }
    }

    public PortView createPortView(JGraph _graph, CellMapper _cm) {
        // The view copies position now. A later setPosition does not reach a view already made.
        return new OctPortView(this, _graph, _cm, this, position);
    }

    /** gets the OctLink that is connected to this PortIcon (i.e. this port) */
    public OctLink getLink() {
        return getPort().getLink();
    }

//..............................................................................

    /** set and get the connector endpoint (i.e. port) position to the artifact node.
     * The connector is used to draw the endpoint of a line from an Output port on
     * one artifact node to the Input port of another artifact node.
     */

    public void setOffset(Point _offset) {
        offset = _offset;
    }
          public Point getOffset() { return offset; }

    public void setPosition(int _position) {
        // Each side maps to its midpoint, with u the PERMILLE scale: LEFT is (0, u/2) and BOTTOM
        // is (u/2, u). An unknown value is stored but leaves offset unchanged.
        final int u = OctGraphConstants.PERMILLE;  // offset scale
        position = _position;
        if (position == LEFT)
            offset = new Point(0, (int)(u*0.5));
        else if (position == RIGHT)
            offset = new Point(u, (int)(u*0.5));
        else if (position == TOP)
            offset = new Point( (int)(u*0.5), 0);
        else if (position == BOTTOM)
            offset = new Point( (int)(u*0.5), u);
    }
          public int getPosition() {
              return position;
          }

    /**
     * Throws for any position other than the four constants.
     */
    public String getPositionTag() throws OctException {
        return getPositionTag(position);
    }
    public static String getPositionTag(int position) throws OctException {
        if (position == LEFT)
            return "left";
        else if (position == RIGHT)
            return "right";
        else if (position == TOP)
            return "top";
        else if (position == BOTTOM)
            return "bottom";
        else
            throw new OctException("unspecified port position");
    }

    /**
     * Left and right are tested before top and bottom, so a corner point picks a side. With bounds
     * (0,0,100,50), (-5,-5) gives LEFT and (50,60) gives BOTTOM. A point inside or on the border,
     * such as (100,25), returns defaultPosition.
     */
    public static int computeNewPosition(Point pt, Rectangle nodeBounds, int defaultPosition) {

           if(pt.x < nodeBounds.x)
               return LEFT;
           else
           if(pt.x > nodeBounds.x + nodeBounds.width)
               return RIGHT;
           else
           if(pt.y < nodeBounds.y )
               return TOP;
           else
           if(pt.y > nodeBounds.y + nodeBounds.height)
               return BOTTOM;
           else
               return defaultPosition;

    }

//-----------------------------------------------------------------------------

    /* enumeration of the possible positions to which a connector (endpoint
     * of a link line) can be attached to an artifact node in the users's workspace
     */

    protected Point offset;

    protected int position;
    /**
     * These values are passed to OctPortView, which compares them with its own constants, so both
     * sets must stay equal.
     */
    public static final int TOP    = 0;
    public static final int BOTTOM = 1;
    public static final int LEFT   = 2;
    public static final int RIGHT  = 3;
}
