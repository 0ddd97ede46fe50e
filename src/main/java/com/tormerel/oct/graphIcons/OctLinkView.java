/*
 * Gives graph links their on-screen behaviour. For a freshly drawn two-point link it lays out
 * default right-angle bend points, either on the live view or, through the static variant, on a
 * stored point list. It toggles a bend at a screen point by sending a synthetic click through the
 * view's own handle. The custom handle, on mouse press, finds which point handle was hit, starts
 * label editing, or removes an interior bend or inserts one on the closest segment. The view owns
 * one renderer and reaches its model link through the link icon passed in at construction.
 */
package com.tormerel.oct.graphIcons;

import com.tormerel.oct.elements.OctLink;
import com.tormerel.oct.gui.OctGraphConstants;
import org.jgraph.JGraph;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.CellHandle;
import org.jgraph.graph.CellMapper;
import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.EdgeRenderer;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.GraphContext;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class OctLinkView extends EdgeView {

    public OctLinkView(Object _cell, JGraph _graph, CellMapper _cm, OctLinkIcon _linkIcon) {
        super(_cell);
        // The icon is kept so getLink can reach the model link behind this edge.
        linkIcon = _linkIcon;
    }

    public CellViewRenderer getRenderer() {
        return renderer;
    }

//-----------------------------------------------------------------------------

    /** add or remove a link breakpoint at screen location _point */
    public void addOrRemoveBreakPoint(Point _point, JGraph _graph) {

        // simulate a single mouse click at _point
        Date date = new Date();
        // The same synthetic event goes to both mousePressed and mouseReleased so the handle sees
        // a whole click; the inherited isAddPointEvent/isRemovePointEvent decide whether it adds
        // or removes a bend.
        MouseEvent me1 = new MouseEvent(_graph, MouseEvent.MOUSE_PRESSED, date.getTime(),
                                       MouseEvent.BUTTON3_MASK, _point.x, _point.y, 1, false);

        // get JGraph's EdgeHandle for this EdgeView.
        GraphContext graphContext = new GraphContext(_graph, _graph.getRoots());
        // getHandle is overridden below, so this is an OctLinkHandle and its bend logic runs.
        CellHandle handle = getHandle(graphContext);

        // pass simulated mouse events to link handle
        handle.mousePressed(me1);
        handle.mouseReleased(me1);
    }

//-----------------------------------------------------------------------------

    /** insert default breakpoints into link upon creation of a new link */
    public void insertBends() {
        // Only a bare two-point link gets default bends; a link that already has bends is left
        // unchanged.
        if(getPointCount()!=2)
            return;
        else {
            final Point p0 = OctGraphConstants.toPoint(getPoint(0));
            final Point p1 = OctGraphConstants.toPoint(getPoint(1));
            
            // When the target is to the right and at a different height, the link becomes a Z
            // shape: p0=(0,0), p1=(100,50) gives (0,0),(50,0),(50,50),(100,50).
            if(p1.x>p0.x && p1.y!=p0.y) {  // vertical (has a slope)
                final int xave = (p0.x+p1.x)/2;
                addPoint(1, new Point(xave, p0.y));  
                addPoint(2, new Point(xave, p1.y));
            } else {  // horizontal or vertical (no y slope)
                // Otherwise the link detours around both ends: p0=(100,0), p1=(0,40) gives yave=20
                // and (100,0),(125,0),(125,20),(-25,20),(-25,40),(0,40).
                final int offset=25, yave=(p0.y+p1.y)/2;
                addPoint(1, new Point(p0.x+offset, p0.y));
                addPoint(2, new Point(p0.x+offset, yave));
                addPoint(3, new Point(p1.x-offset, yave));
                addPoint(4, new Point(p1.x-offset, p1.y));
            }

            // update link points
            final Hashtable edgeAttrib = new Hashtable();
            // The new point list is written into a fresh attribute map and applied, so the bends
            // become part of the view's attributes.
            OctGraphConstants.setPoints(edgeAttrib, getPoints());
            setAttributes(new AttributeMap(edgeAttrib));
        }

        return;
    }

//-----------------------------------------------------------------------------

    /** insert default breakpoints into link upon creation of a COPY of a previously
     * saved/retrieved link */

    public static void insertBends(Map edgeAttrib, List points) {
        // This variant edits the given list in place and casts its elements to Point, so the list
        // must hold Point objects; the geometry matches the instance method.
        if( points.size() != 2 )
            return;
        else {
            final Point p0 = (Point)points.get(0);
            final Point p1 = (Point)points.get(1);

            if(p1.x>p0.x && p1.y!=p0.y ) {  // vertical (has a slope)
                final int xave = (p0.x+p1.x)/2;
                points.add(1, new Point(xave, p0.y));  
                points.add(2, new Point(xave, p1.y));
            } else {  // horizontal or vertical (no y slope)
                final int offset=25, yave=(p0.y+p1.y)/2;
                points.add(1, new Point(p0.x+offset, p0.y));
                points.add(2, new Point(p0.x+offset, yave));
                points.add(3, new Point(p1.x-offset, yave));
                points.add(4, new Point(p1.x-offset, p1.y));
            }

            // update link points
            OctGraphConstants.setPoints(edgeAttrib, points);
        }
    }

//-----------------------------------------------------------------------------

    public CellHandle getHandle(GraphContext context) {
        return new OctLinkHandle(this, context);
    }

//=============================================================================

    /** extends JGraph's default EdgeHandle to add or remove breakpoints
     * and to start label editing.
     */

    public static class OctLinkHandle extends EdgeView.EdgeHandle {

        public OctLinkHandle(EdgeView edge, GraphContext ctx) {
            super(edge, ctx);
        }

        @Override
        public void mousePressed(MouseEvent event) {

            // Bends may change only if both the graph and this edge's own attributes allow it.
            boolean bendable = graph.isBendable() &&
                OctGraphConstants.isBendable(edge.getAllAttributes());

            boolean disconnectable = graph.isDisconnectable() &&
                OctGraphConstants.isDisconnectable(orig.getAllAttributes());

            // this looks for possible action target (i.e. bend) on this link

            int x = event.getX();
            int y = event.getY();

            int index=0;
            // r holds one handle rectangle per point, and the first one containing the click wins.
            // If none does, index ends equal to r.length. Source or target dragging is allowed
            // only for the first or last point, and only when that end is unconnected or
            // disconnectable.
            for (index=0; index < r.length; index++) {
                if(r[index].contains(x, y)) {
                    currentPoint = edge.getPoint(index);
                    source = (index == 0) && (
                        (edge.getSource() == null) ||
                        disconnectable && OctGraphConstants.isDisconnectable(edge.getSource().getParentView().getAllAttributes())
                        );
                    target = (index == (r.length - 1)) && (
                        (edge.getTarget() == null) ||
                        disconnectable && OctGraphConstants.isDisconnectable(edge.getTarget().getParentView().getAllAttributes())
                        );
                    break;
                }
            }

            // this looks for clicks on the link's label (for editing)

            if(!isEditing() && loc!=null && loc.contains(x, y) &&
               !isAddPointEvent(event) &&  !isRemovePointEvent(event)) {
                // A click whose count matches the graph's edit click count opens the label editor;
                // any other click only sets the label flag.
                if (event.getClickCount() == graph.getEditClickCount())
                    graph.startEditingAtCell(edge);
                else
                    label = true;
            }

            // this adds or removes bend points according to click type

            if(isRemovePointEvent(event) && currentPoint != null && bendable && index > 0 && index < r.length - 1) {
                // remove breakpoint
                edge.removePoint(index);
                // Only interior points can be removed: index 0, the last point, and the no-hit
                // value r.length are all excluded. The gesture is then finished at once.
                mouseReleased(event);
            } else if(isAddPointEvent(event) && !isEditing() && bendable && (loc == null || !loc.contains(x, y))) {
                // add breakpoint on the nearest segment
                int s = graph.getHandleSize();
                // A square 2*handleSize wide around the click is converted to graph coordinates
                // and tested against the edge.
                Rectangle rect = (Rectangle) graph.fromScreen(new Rectangle(x - s, y - s, 2 * s, 2 * s));
                if(edge.intersects(graph, rect)) {
                    Point point = (Point) graph.fromScreen(graph.snap(new Point(event.getPoint())));
                    double dist, min = Double.MAX_VALUE;
                    // Picks the segment whose line passes closest by squared distance, and the new
                    // point goes after that segment's start. Clicking near segment 1 of
                    // (0,0),(50,0),(50,50) gives index 2.
                    for(int i=0; i < edge.getPointCount() - 1; i++) {
                        Point p = OctGraphConstants.toPoint(edge.getPoint(i));
                        Point p1 = OctGraphConstants.toPoint(edge.getPoint(i + 1));
                        dist = new Line2D.Double(p, p1).ptLineDistSq(point);
                        if(dist < min) {
                            min = dist;
                            index = i + 1;
                        }
                    }
                    edge.addPoint(index, point);
                    currentPoint = point;
                    // The handle rectangles are reloaded so r matches the longer point list, then
                    // the handle is repainted and the gesture closed.
                    reloadPoints(edge);
                    paint(graph.getGraphics());
                    mouseReleased(event);
                }
            }

            // consume the event while editing
            if(isEditing()) event.consume();
        }

    }

//=============================================================================

    public static class OctLinkRenderer extends EdgeRenderer {
        /**
         * Each renderer is bound to one link view.
         */
        private final OctLinkView linkView;
        public OctLinkRenderer(OctLinkView linkView) {
            super();
            this.linkView = linkView;
        }
    }

//-----------------------------------------------------------------------------

    public OctLinkRenderer renderer = new OctLinkRenderer(this);
    protected OctLinkIcon linkIcon;

    public OctLinkIcon getLinkIcon() { return linkIcon; }

    /**
     * Delegates through the icon, so linkIcon must be non-null.
     */
    public OctLink getLink() {
        return linkIcon.getLink();
    }

}
