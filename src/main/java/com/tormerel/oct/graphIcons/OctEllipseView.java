package com.tormerel.oct.graphIcons;

import org.jgraph.JGraph;
import org.jgraph.graph.CellMapper;
import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.VertexRenderer;
import org.jgraph.graph.VertexView;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/** renders a node as an ellipse (sensor nodes, child port nodes) */
public class OctEllipseView extends VertexView {

    public OctEllipseView(Object _cell, JGraph _graph, CellMapper _cm) {
        super(_cell);
    }

    public CellViewRenderer getRenderer() {
        return renderer;
    }

    /** edges end where the line from the centre to p crosses the ellipse */
    public Point2D getPerimeterPoint(EdgeView edge, Point2D source, Point2D p) {
        Rectangle2D r = getBounds();
        double a = r.getWidth() / 2, b = r.getHeight() / 2;
        double cx = r.getCenterX(), cy = r.getCenterY();
        double dx = (p == null) ? 0 : p.getX() - cx;
        double dy = (p == null) ? 0 : p.getY() - cy;
        if ((dx == 0 && dy == 0) || a == 0 || b == 0)
            return new Point2D.Double(cx, cy);
        double t = 1 / Math.sqrt(dx * dx / (a * a) + dy * dy / (b * b));
        return new Point2D.Double(cx + t * dx, cy + t * dy);
    }

//-----------------------------------------------------------------------------

    /** fills and outlines the node's shape, then paints its icon and label */
    public static class OctEllipseRenderer extends VertexRenderer {

        /** fill or draw the shape in the box x, y, w, h */
        protected void paintShape(Graphics g, boolean fill, int x, int y, int w, int h) {
            if (fill)
                g.fillOval(x, y, w, h);
            else
                g.drawOval(x, y, w, h);
        }

        /**
         * Paint the renderer.
         */
        public void paint(Graphics g) {
            final Graphics2D g2 = (Graphics2D) g;
            final Dimension d = getSize();
            final int b = borderWidth;
            final boolean wasSelected = selected;

            if (isOpaque()) {
                g.setColor(getBackground());
                paintShape(g, true, b - 1, b - 1, d.width - b, d.height - b);
            }
            if (bordercolor != null) {
                g.setColor(bordercolor);
                g2.setStroke(new BasicStroke(b));
                paintShape(g, false, b - 1, b - 1, d.width - b, d.height - b);
            }
            if (selected) {
                g.setColor(highlightColor);
                g2.setStroke(GraphConstants.SELECTION_STROKE);
                paintShape(g, false, b - 1, b - 1, d.width - b, d.height - b);
            }

            // the label paints icon and text only: no box, no rectangular highlight
            try {
                setBorder(null);
                setOpaque(false);
                selected = false;
                super.paint(g);
            } finally {
                selected = wasSelected;
            }
        }
    }

//-----------------------------------------------------------------------------

    public static transient OctEllipseRenderer renderer = new OctEllipseRenderer();
}
