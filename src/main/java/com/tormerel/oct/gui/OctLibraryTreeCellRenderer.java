/*
 * Renders library tree cells. It starts from the default renderer, then picks the icon, font and
 * background for OctLibraryTreeNode values from the node's active resource flag. Leaves flagged
 * INPUT or OUTPUT get fixed input or output images. Other nodes use their own icon, with algorithm
 * icons scaled to 20 by 20. Active leaves are drawn bold with a colour from activeColors, and
 * every other library node gets its own font and the default backgrounds captured at construction.
 */
package com.tormerel.oct.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

///////////////////////////////////////////////////////////////////////////
///////////////////// class OctLibraryTreeCellRenderer //////////////////
/////////////////////////////////////////////////////////////////////////

class OctLibraryTreeCellRenderer extends DefaultTreeCellRenderer {

    public OctLibraryTreeCellRenderer() {
        super();
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value,
						  boolean sel,
						  boolean expanded,
						  boolean leaf,
						  int row,
						  boolean hasFocus) {

        // Called first so the label text, selection state and default icon are set before the
        // overrides below.
        super.getTreeCellRendererComponent(tree, value, sel,
					   expanded, leaf, row,
					   hasFocus);
	
	DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
        if(node instanceof OctLibraryTreeNode) {
        	OctLibraryTreeNode octNode = (OctLibraryTreeNode) node;
        	
        	// replace with input and output icons depending on the active
        	// resource flag, otherwise the default icon is displayed
        	if(octNode.getActiveResourceFlag() == OctLibraryTreeNode.INPUT && leaf) {
        		setIcon(new ImageIcon(getClass().getResource("Images/input.gif")));
        	}
        	else if(octNode.getActiveResourceFlag() == OctLibraryTreeNode.OUTPUT && leaf) {
        		setIcon(new ImageIcon(getClass().getResource("Images/output.gif")));
        	}
        	else {
        		// set default icon
	    	    ImageIcon imageIcon = octNode.getIcon();
	    	    final boolean isAlgorithm = octNode instanceof OctAlgorithmTreeNode;
	    	    if(isAlgorithm && imageIcon != null) {
	    	        final int width = 20;
	    	        final int height = 20;
	    		imageIcon = new ImageIcon(imageIcon.getImage().getScaledInstance(width,height,Image.SCALE_DEFAULT));
	    	    }
	            setIcon(imageIcon);
        	}
            
            if(octNode.isActiveResource() && leaf) {
            	setFont(activeResourceFont);
            	// PRIMARY 0, INPUT 1 and OUTPUT 2 index the colour array directly, so an OUTPUT
            	// leaf gets the third colour; isActiveResource holds only when the flag is at
            	// least 0, so the index is never negative.
            	Color color = OctLibraryTreeNode.activeColors [ octNode.getActiveResourceFlag() ];
            	setBackgroundNonSelectionColor(color);
            	setBackgroundSelectionColor(color);
            }
            else {
            	setFont(octNode.getFont());
            	// One renderer instance paints every row, so the captured defaults must be
            	// restored here or the colours set for an active leaf would carry over to the next
            	// row.
            	setBackgroundNonSelectionColor(defaultBackgroundNonSelectionColor);
            	setBackgroundSelectionColor(defaultBackgroundSelectionColor);
            }
        }
        else { // default values
        	// Other node types get the font captured at construction, undoing any font set while
        	// painting a previous row.
        	setFont(systemFont);
        }

        return this;
    }

    /**
     * These capture the look-and-feel defaults once, when the renderer is built and before any
     * per-row override.
     */
    protected final Font systemFont = getFont();
    protected final Color defaultBackgroundSelectionColor = getBackgroundSelectionColor();
    protected final Color defaultBackgroundNonSelectionColor = getBackgroundNonSelectionColor();
    protected static final Font activeResourceFont = new Font(null,Font.BOLD,12);
}
