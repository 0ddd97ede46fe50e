package com.tormerel.oct.graphIcons;

import org.jgraph.JGraph;
import org.jgraph.graph.CellMapper;
import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.VertexView;

import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/** renders a node as a rectangle with rounded corners (algorithm nodes) */
public class OctRoundedRectangleView extends VertexView {

    public OctRoundedRectangleView(Object _cell, JGraph _graph, CellMapper _cm, int _arc) {
        super(_cell);
        arc = _arc;
    }

    public CellViewRenderer getRenderer() {
        return renderer;
    }

    public int getArc() {
        return arc;
    }

    /** edges end on the rectangle's sides or, in a corner, on its arc */
    public Point2D getPerimeterPoint(EdgeView edge, Point2D source, Point2D p) {
        final Point2D q = super.getPerimeterPoint(edge, source, p);
        final Rectangle2D r = getBounds();
        final double rad = Math.min(arc, Math.min(r.getWidth(), r.getHeight())) / 2.0;
        final double mx = r.getCenterX(), my = r.getCenterY();
        // centre of the corner arc on q's side
        final double cx = (q.getX() < mx) ? r.getX() + rad : r.getMaxX() - rad;
        final double cy = (q.getY() < my) ? r.getY() + rad : r.getMaxY() - rad;
        if (Math.abs(q.getX() - mx) <= Math.abs(cx - mx) || Math.abs(q.getY() - my) <= Math.abs(cy - my))
            return q; // on a straight side

        // in the corner: where the line from the centre through q leaves the arc
        final double dx = q.getX() - mx, dy = q.getY() - my, ex = mx - cx, ey = my - cy;
        final double qa = dx * dx + dy * dy, qb = 2 * (ex * dx + ey * dy), qc = ex * ex + ey * ey - rad * rad;
        final double t = (-qb + Math.sqrt(Math.max(0, qb * qb - 4 * qa * qc))) / (2 * qa);
        return new Point2D.Double(mx + t * dx, my + t * dy);
    }

//-----------------------------------------------------------------------------

    /** the ellipse renderer's painting with fillRoundRect/drawRoundRect */
    public static class OctRoundedRectangleRenderer extends OctEllipseView.OctEllipseRenderer {

        protected void paintShape(Graphics g, boolean fill, int x, int y, int w, int h) {
            final int arc = ((OctRoundedRectangleView) view).getArc();
            if (fill)
                g.fillRoundRect(x, y, w, h, arc, arc);
            else
                g.drawRoundRect(x, y, w, h, arc, arc);
        }
    }

//-----------------------------------------------------------------------------

    public static transient OctRoundedRectangleRenderer renderer = new OctRoundedRectangleRenderer();
    protected int arc;
}
