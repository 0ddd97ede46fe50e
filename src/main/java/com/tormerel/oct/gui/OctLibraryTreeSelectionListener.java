package com.tormerel.oct.gui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

///////////////////////////////////////////////////////////////////////////
////////////////// class OctLibraryTreeSelectionListener /////////////////
/////////////////////////////////////////////////////////////////////////

/**<code>OctLibraryTreeSelectionListener</code> listens for
 *  <code>TreeSelectionEvent</code> events and updates the library tree's cursor. 
 * 
 * @see OctLibraryTree
 * 
 */
class OctLibraryTreeSelectionListener
    implements TreeSelectionListener
{
    
    protected OctLibraryTree libraryTree;

    public OctLibraryTreeSelectionListener(OctLibraryTree _libraryTree) {
        libraryTree = _libraryTree;
    }
    
    /** Method is called when a <code>TreeSelectionEvent</code> event occurs.
     * @param _evt  Tree selection event.
     */
    public void valueChanged(TreeSelectionEvent _evt) {
        if(_evt.getSource() == libraryTree) {
            libraryTree.updateCursor();
        }
    }

}
