/*
 * Refreshes the library tree's cursor whenever the mouse moves over it. Drag motion is ignored,
 * and the click and press methods are empty.
 */
package com.tormerel.oct.gui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

///////////////////////////////////////////////////////////////////////////
////////////////// class OctLibraryTreeMouseListener /////////////////////
/////////////////////////////////////////////////////////////////////////

class OctLibraryTreeMouseListener
    implements MouseMotionListener
{
    protected OctLibraryTree libraryTree;

    public OctLibraryTreeMouseListener(OctLibraryTree _libraryTree) {
        libraryTree = _libraryTree;
    }

    public void mouseMoved(MouseEvent _evt) {
        // A consumed event means another listener already handled this motion, so the cursor is
        // not updated twice.
        if(_evt == null || _evt.isConsumed()) {
            return;
        }
        libraryTree.updateCursor();
        _evt.consume();
    }

    public void mouseDragged(MouseEvent e) { }
    public void mouseClicked(MouseEvent e) { }
    public void mousePressed(MouseEvent e) { }
    public void mouseReleased(MouseEvent e){ }
}
