package com.tormerel.oct.graphIcons;

import com.tormerel.oct.elements.OctNode;
import org.jgraph.JGraph;
import org.jgraph.graph.CellMapper;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.VertexView;

import java.awt.Rectangle;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Graph cell wrapping an OctNode. It also carries the shape, bounds and image used to draw it.
 */
public class OctNodeIcon extends DefaultGraphCell {

    public OctNodeIcon(OctNode _node) {
        super(_node);
    }

    public OctNode getNode() {
        // Returns null, after printing a message, when the user object is not an OctNode. Callers
        // must allow for that.
        Object userObject = getUserObject();
        if(userObject instanceof OctNode) {
            return (OctNode) userObject;
        } else {
           System.out.println("OctNodeGraphCell.getNode() return null???");
           return null;
        }
    }

//-----------------------------------------------------------------------------

    public int getShape() {
        return shape;
    }

    /**
     * shapeParam is read only for ROUNDED_RECTANGLE; -1 means none was set.
     */
    public void  setShape(int _shape, int _shapeParam) {
        shape = _shape;
        shapeParam = _shapeParam;
    }

    /** override the default VertexView that is created; with a view that renders the
     * GraphCell (and the underlying node) in the desired shape and/or size. The default
     * is a Rectangle (no rounded corners). This is using JGraph's factory method scheme.
     */
    public VertexView createVertexView(JGraph _graph, CellMapper _cm) {
        // The shape is read only here, so a later setShape affects only views created afterwards.
        // Unknown values fall back to a plain VertexView.
        if(shape==ELLIPSE)
            return new OctEllipseView(this, _graph, _cm);
        else if(shape==ROUNDED_RECTANGLE)
            return new OctRoundedRectangleView(this, _graph, _cm, shapeParam);
        else
            return new VertexView(this);
    }

//-----------------------------------------------------------------------------

    /** set the bounds for this GraphCell within its Graph zone within the GUI */

    public void setBounds(Rectangle _bounds) { bounds = _bounds; }
    public Rectangle getBounds() { return bounds; }

//..............................................................................

    /** set and get the URL that contains the image file that makes up the node icon */

    public void setImageIconFile(URL _imageIconFile) {
        imageIconFile = _imageIconFile;
        // setImageIcon alone leaves imageIconFile unchanged.
        imageIcon = new ImageIcon(_imageIconFile);
    }
    public URL getImageIconFile() { return imageIconFile; }

    public void setImageIcon(ImageIcon _imageIcon)  { imageIcon = _imageIcon; }
    public ImageIcon getImageIcon() { return imageIcon; }

    /**
     * Bounds only grow, never shrink: at least icon width + 20 and height + 40. A 32x32 icon gives
     * at least 52x72. bounds must be set first.
     */
    public void scaleBoundsToImageIcon() {
        if(imageIcon == null)
            return;
        else {
            final int minWidth  = imageIcon.getIconWidth() + 20;
            final int minHeight = imageIcon.getIconHeight() + 40;
            final Rectangle currentBounds = getBounds();

            if(currentBounds.width<minWidth)
                currentBounds.width = minWidth;
            if(currentBounds.height<minHeight)
                currentBounds.height = minHeight;

            // The rectangle is changed in place, so any holder of it sees the new size.
            setBounds(currentBounds);
        }
    }

//-----------------------------------------------------------------------------

   int shape = RECTANGLE;
   public static final int RECTANGLE = 0;
   public static final int ELLIPSE = 1;
   public static final int ROUNDED_RECTANGLE = 2;

   int shapeParam = -1;

//-----------------------------------------------------------------------------

   protected Rectangle bounds;
   protected URL imageIconFile;
   protected ImageIcon imageIcon;
}
