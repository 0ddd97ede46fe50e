/*
 * Models a graph link as a JGraph edge cell and computes right-angled bend points for it from the
 * sides of the ports it joins. The nested DefaultRouting class does the work: route(EdgeView,
 * List) finds the two endpoints and turns each port's side into a direction of travel. It then
 * sends the pair to a same-direction, opposite-direction or perpendicular routine and splices the
 * bend points they return between the first and last points of the edge. The outer class also
 * keeps a label position and a point array that setPointCount must size before setPoint or
 * getPoint is used.
 */
package com.tormerel.oct.graphIcons;

import com.tormerel.oct.elements.OctLink;
import com.tormerel.oct.gui.OctGraphConstants;
import org.jgraph.JGraph;
import org.jgraph.graph.CellMapper;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.Edge;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.PortView;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;
import java.util.Vector;

public class OctLinkIcon extends DefaultEdge {

//////////////////////////////////////////////////////////////////////////////
// Properties
//////////////////////////////////////////////////////////////////////////////
  protected int pointCount = 0;
  /**
   * Stays null until setPointCount allocates it, so setPoint or getPoint called before that throws
   * NullPointerException.
   */
  protected Point[] points;
  protected Point labelPosition;

//////////////////////////////////////////////////////////////////////////////
// Constants
//////////////////////////////////////////////////////////////////////////////
  public static final int TOP = 0;
  public static final int BOTTOM = 1;
  public static final int LEFT = 2;
  public static final int RIGHT = 3;

  public static final int NORTH = 0;
  public static final int EAST = 1;
  public static final int SOUTH = 2;
  public static final int WEST = 3;

///////////////////////////////////////////////////////////////////////////////
// classes
///////////////////////////////////////////////////////////////////////////////
  public static class DefaultRouting implements Edge.Routing {
    /**
     * Clearance in pixels that every detour keeps from a port or a node edge.
     */
    protected static final int offset = 25;

    /**
     * Starts from the midpoint of the two centres and treats each box as spanning centre plus or
     * minus its size. If the midpoint falls strictly inside a span, it moves just past that box's
     * edge on the side away from the other box. Example: source 100 and size 20, sink 130 and size
     * 20, gives midpoint 115, which is inside 80..120, so it becomes 80-25=55; 55 is outside the
     * sink's 110..150, so 55 is returned.
     */
    public int calcBetweenApproach(int sourceX, int sourceW,
                                   int sinkX, int sinkW) {
      int approach = (sourceX + sinkX) / 2;
      int sourceX0 = sourceX - sourceW;
      int sourceX1 = sourceX + sourceW;
      int sinkX0 = sinkX - sinkW;
      int sinkX1 = sinkX + sinkW;

      if ( (approach > sourceX0) &&
          (approach < sourceX1)) {
        if (sourceX > sinkX) approach = sourceX1 + offset;
        else approach = sourceX0 - offset;
      }
      if ( (approach > sinkX0) &&
          (approach < sinkX1)) {
        if (sourceX > sinkX) approach = sinkX1 + offset;
        else approach = sinkX0 - offset;
      }

      return (approach);
    }

    /**
     * Builds four points for a source that faces away from its sink. The path steps offset out of
     * the source, crosses at the approach line, and comes back to offset before the sink. A
     * direction other than the four constants returns an empty vector.
     */
    public Vector routeSameDirWithTurnAround(Point sourcePt, Point sinkPt,
                                             int sourceDir, int sinkDir,
                                             Rectangle sourceRect,
                                             Rectangle sinkRect) {
      Vector routed = new Vector(4, 1);

      if ( (sourceDir == EAST) || (sourceDir == WEST)) {
        int sign = (sourceDir == EAST) ? 1 : -1;
        int yApproach = this.calcBetweenApproach(sourcePt.y, sourceRect.height,
                                                 sinkPt.y, sinkRect.height);
        routed.add(new Point(sourcePt.x + sign * offset, sourcePt.y));
        routed.add(new Point(sourcePt.x + sign * offset, yApproach));
        routed.add(new Point(sinkPt.x - sign * offset, yApproach));
        routed.add(new Point(sinkPt.x - sign * offset, sinkPt.y));
      }

      else if ( (sourceDir == NORTH) || (sourceDir == SOUTH)) {
        int sign = (sourceDir == SOUTH) ? 1 : -1;
        int xApproach = this.calcBetweenApproach(sourcePt.x, sourceRect.width,
                                                 sinkPt.x, sinkRect.width);
        routed.add(new Point(sourcePt.x, sourcePt.y + sign * offset));
        routed.add(new Point(xApproach, sourcePt.y + sign * offset));
        routed.add(new Point(xApproach, sinkPt.y - sign * offset));
        routed.add(new Point(sinkPt.x, sinkPt.y - sign * offset));
      }

      return (routed);
    }

    /**
     * If the source faces away from the sink, for example SOUTH while lying below it, this hands
     * off to the turn-around route. Otherwise it makes a two-point Z bend at the midpoint: SOUTH
     * from (10,0) to (50,100) gives (10,50) and (50,50). When the points already line up, no bend
     * points are added at all.
     */
    public Vector routeSameDir(Point sourcePt, Point sinkPt,
                               int sourceDir, int sinkDir,
                               Rectangle sourceRect, Rectangle sinkRect) {
      Vector routed = new Vector(2, 1);

      if ((sourceDir == SOUTH) && (sourcePt.y > sinkPt.y) ||
          (sourceDir == NORTH) && (sourcePt.y < sinkPt.y) ||
          (sourceDir == EAST) && (sourcePt.x > sinkPt.x) ||
          (sourceDir == WEST) && (sourcePt.x < sinkPt.x)) {
        routed = this.routeSameDirWithTurnAround(sourcePt, sinkPt,
                                                 sourceDir, sinkDir,
                                                 sourceRect, sinkRect);
        return (routed);
      }

      if ( (sourceDir == NORTH) || (sourceDir == SOUTH)) {
        if (sourcePt.x != sinkPt.x) {
          int yAve = (sourcePt.y + sinkPt.y) / 2;
          routed.add(new Point(sourcePt.x, yAve));
          routed.add(new Point(sinkPt.x, yAve));
        }
      }

      else if ( (sourceDir == EAST) || (sourceDir == WEST)) {
        if (sourcePt.y != sinkPt.y) {
          int xAve = (sourcePt.x + sinkPt.x) / 2;
          routed.add(new Point(xAve, sourcePt.y));
          routed.add(new Point(xAve, sinkPt.y));
        }
      }

      return (routed);
    }

    /**
     * For NORTH or WEST it takes the smaller coordinate minus offset, and for SOUTH or EAST the
     * larger plus offset, so the U always clears both ends. Example: NORTH with 40 and 90 gives
     * 15.
     */
    public int calcUTurnApproach(int sourceX, int sinkX,
                                 int sourceDir) {
      int approach;

      approach = (sourceX < sinkX ? sourceX - offset : sinkX - offset);

      if ((sourceDir == SOUTH) || (sourceDir == EAST)) {
        approach = (sourceX > sinkX ? sourceX + offset : sinkX + offset);
      }

      return (approach);
    }

    /**
     * Two points on the approach line, one level with each endpoint, form the bottom of the U.
     */
    public Vector routeUTurn(Point sourcePt, Point sinkPt,
                             int sourceDir, int sinkDir,
                             Rectangle sourceRect, Rectangle sinkRect) {
      Vector routed = new Vector(2, 1);
      int approach;

      if ( (sourceDir == NORTH) || (sourceDir == SOUTH)) {
        approach = this.calcUTurnApproach(sourcePt.y, sinkPt.y, sourceDir);
        routed.add(new Point(sourcePt.x, approach));
        routed.add(new Point(sinkPt.x, approach));
      }
      else if ( (sourceDir == EAST) || (sourceDir == WEST)) {
        approach = this.calcUTurnApproach(sourcePt.x, sinkPt.x, sourceDir);
        routed.add(new Point(approach, sourcePt.y));
        routed.add(new Point(approach, sinkPt.y));
      }

      return (routed);
    }

    /**
     * Delegates wholly to routeUTurn; the vector made first is replaced by its result.
     */
    public Vector routeOppositeDir(Point sourcePt, Point sinkPt,
                                   int sourceDir, int sinkDir,
                                   Rectangle sourceRect, Rectangle sinkRect) {
      Vector routed = new Vector(2, 1);

      routed = this.routeUTurn(sourcePt, sinkPt, sourceDir, sinkDir,
                               sourceRect, sinkRect);

      return (routed);
    }

    /**
     * Appends an L-shaped three-point path: (x0,y0), then across to (x1,y0), then along to
     * (x1,y1).
     */
    public void addHook(Vector routed, int x0, int y0, int x1, int y1) {
      routed.add(new Point(x0, y0));
      routed.add(new Point(x1, y0));
      routed.add(new Point(x1, y1));
    }

    /**
     * One corner point joins the two legs; a vertical source leg meets the sink at (source.x,
     * sink.y).
     */
    public Vector routePerpendicularDir(Point sourcePt, Point sinkPt,
                                        int sourceDir, int sinkDir,
                                        Rectangle sourceRect,
                                        Rectangle sinkRect) {
      Vector routed = new Vector(3, 1);

      if ( (sourceDir == NORTH) || (sourceDir == SOUTH)) {
        routed.add(new Point(sourcePt.x, sinkPt.y));
      }
      else if ( (sourceDir == EAST) || (sourceDir == WEST)) {
        routed.add(new Point(sinkPt.x, sourcePt.y));
      }
      return (routed);
    }

    public boolean dirsAreOpposite(int sourceDir, int sinkDir) {
      if ( (sourceDir == NORTH) && (sinkDir == SOUTH) ||
          (sourceDir == EAST) && (sinkDir == WEST) ||
          (sourceDir == SOUTH) && (sinkDir == NORTH) ||
          (sourceDir == WEST) && (sinkDir == EAST)) {
        return (true);
      }
      return (false);
    }

    /**
     * Picks one of three cases: equal directions, opposite pairs from dirsAreOpposite, and every
     * other pair treated as perpendicular. The rectangles are read only by the turn-around case.
     */
    public Vector routePoints(Point sourcePt, Point sinkPt,
                              int sourceDir, int sinkDir,
                              Rectangle sourceRect, Rectangle sinkRect) {
      Vector routed = new Vector();

      if (sourceDir == sinkDir) {
        routed = this.routeSameDir(sourcePt, sinkPt,
                                   sourceDir, sinkDir,
                                   sourceRect, sinkRect);
      }
      else if (this.dirsAreOpposite(sourceDir, sinkDir)) {
        routed = this.routeOppositeDir(sourcePt, sinkPt,
                                       sourceDir, sinkDir,
                                       sourceRect, sinkRect);
      }
      else {
        routed = this.routePerpendicularDir(sourcePt, sinkPt,
                                            sourceDir, sinkDir,
                                            sourceRect, sinkRect);
      }

      return (routed);
    }

    /** JGraph 5 routing: runs route(edge, points) on a copy of the edge's points */
    public List route(GraphLayoutCache cache, EdgeView edge) {
      List points = new Vector(edge.getPoints());
      route(edge, points);
      return points;
    }

    public int getPreferredLineStyle(EdgeView edge) {
      return NO_PREFERENCE;
    }

    /**
     * Each endpoint starts as the edge's existing first or last point. A PortView replaces it with
     * the port's location; any other non-null end replaces it with the top-left corner of its
     * bounds. Routing runs only when both ends are OctPortView. Otherwise routed stays empty and
     * the trimming loop removes every interior point, leaving a straight segment.
     */
    public void route(EdgeView edge, List points) {
      Point from, to;
      int n = points.size();
      int sourceDir, sinkDir;
      Vector routed;

      // Set to true to print which rule chose each endpoint.
      boolean debug = false;

      from = OctGraphConstants.toPoint(edge.getPoint(0));
      if (debug) {
        System.out.println("***1*** from = edge.getPoint(0)");
        System.out.println(from);
      }
      if (edge.getSource() instanceof PortView) {
        from = OctGraphConstants.toPoint(((PortView) (edge.getSource())).getLocation(null));
        if (debug) {
          System.out.println("***2a*** from = ((PortView) edge.getSource()).getLocation(null)");
          System.out.println(from);
        }
      }
      else if (edge.getSource() != null) {
        // The second getBounds turns the double-precision rectangle into an integer Rectangle so
        // its corner is a Point.
        from = edge.getSource().getBounds().getBounds().getLocation();
        if (debug) {
          System.out.println("***2b*** from = edge.getSource().getBounds().getLocation()");
          System.out.println(from);
        }
      }

      to = OctGraphConstants.toPoint(edge.getPoint(n - 1));
      if (debug) {
        System.out.println("***3***  to = edge.getPoint(n - 1)");
        System.out.println(to);
      }
      if (edge.getTarget() instanceof PortView) {
        to = OctGraphConstants.toPoint(((PortView) (edge.getTarget())).getLocation(null));
        if (debug) {
          System.out.println("***4a*** to = ((PortView) edge.getTarget()).getLocation(null)");
          System.out.println(to);
        }
      }
      else if (edge.getTarget() != null) {
        to = edge.getTarget().getBounds().getBounds().getLocation();
        if (debug) {
          System.out.println("***4b*** to = edge.getTarget().getBounds().getLocation()");
          System.out.println(to);
        }
      }

      if ( (from != null) && (to != null)) {
        if (debug) System.out.println("***5*** from != null && to != null");
        routed = new Vector(5, 5);

        // Check if source and sink are OctPort objects
        if ( (edge.getSource() instanceof OctPortView) &&
            (edge.getTarget() instanceof OctPortView)) {
          if (debug) System.out.println("***6*** edge.getSource() instanceof OctPortView && edge.getTarget() instanceof OctPortView");
          OctPortView sourcePort = (OctPortView) edge.getSource();
          OctPortView sinkPort = (OctPortView) edge.getTarget();
          OctNodeIcon sourceNode = sourcePort.getPort().getNode().getNodeIcon();
          OctNodeIcon sinkNode = sinkPort.getPort().getNode().getNodeIcon();

          Rectangle sourceRect = sourceNode.getBounds();
          Rectangle sinkRect = sinkNode.getBounds();
          int sinkPos = sinkPort.getPosition();
          int sourcePos = sourcePort.getPosition();

          // Map port positions to the direction of travel at each end
          if (sourcePos == TOP) sourceDir = NORTH;
          else if (sourcePos == RIGHT) sourceDir = EAST;
          else if (sourcePos == BOTTOM) sourceDir = SOUTH;
          else sourceDir = WEST;

          // The sink side is reversed because the link arrives into it: a TOP port is entered
          // travelling SOUTH. Any position other than TOP, RIGHT or BOTTOM counts as LEFT on both
          // ends.
          if (sinkPos == TOP) sinkDir = SOUTH;
          else if (sinkPos == RIGHT) sinkDir = WEST;
          else if (sinkPos == BOTTOM) sinkDir = NORTH;
          else sinkDir = EAST;

          routed = this.routePoints(from, to, sourceDir, sinkDir,
                                    sourceRect, sinkRect);
        }

        int i;
        Point p;
        // Routed point i goes to index i+1. It overwrites an existing interior point while at
        // least one later point remains, and is inserted otherwise, so the last point stays the
        // endpoint. Example: [s,a,b,t] with routed [p,q] becomes [s,p,q,t].
        for (i = 0; i < routed.size(); i++) {
          p = (Point)(routed.elementAt(i));
          if (points.size() > (i + 2)) {
            points.set(i + 1, p);
          }
          else points.add(i + 1, p);
        }

        // Remove any points that were not accounted for by the routing
        // algorithm
        while (points.size() > (routed.size() + 2)) {
          // Drops the point just before the last until only routed points and the two endpoints
          // remain: [s,p,q,c,t] loses c.
          points.remove(points.size() - 2);
        }
      }
    }
  }

//////////////////////////////////////////////////////////////////////////////
// Constructor
//////////////////////////////////////////////////////////////////////////////
  public OctLinkIcon(OctLink _link) {
    super(_link);
  }

////////////////////////////////////////////////////////////////////////////////////////////////
// get/set methods
////////////////////////////////////////////////////////////////////////////////////////////////
  public OctLink getLink() {
    // Returns null, after printing to standard output, when the user object is not an OctLink.
    Object o = this.getUserObject();
    if (o instanceof OctLink) return ((OctLink) o);
    System.out.println("OctLinkIcon.getLink() return null???");
    return (null);
  }

  public void setLabelPosition(Point _labelPosition) {
    labelPosition = _labelPosition;
  }

  public Point getLabelPosition() {
    return (labelPosition);
  }

  /**
   * Replaces the array, discarding any points set before; a negative count throws
   * NegativeArraySizeException.
   */
  public void setPointCount(int _pointCount) {
    pointCount = _pointCount;
    points = new Point[pointCount];
  }

  public int getPointCount() {
    return (pointCount);
  }

  public void setPoint(Point _point, int _index) {
    points[_index] = _point;
  }

  public Point getPoint(int _index) {
    return (points[_index]);
  }

////////////////////////////////////////////////////////////////////////////////////////////////
// overriding methods
////////////////////////////////////////////////////////////////////////////////////////////////
  public EdgeView createEdgeView(JGraph _graph, CellMapper _cm) {
    // Gives JGraph an OctLinkView for this cell in place of the default edge view.
    return new OctLinkView(this, _graph, _cm, this);
  }

}
