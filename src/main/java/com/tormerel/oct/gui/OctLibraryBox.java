/*
 * Builds a vertical panel with a title, two toolbars and a scrollable library tree: the first
 * toolbar holds an arrange-by combo box, the second holds Refresh, Unselect and Expand All
 * buttons. The box listens to its own combo box and buttons. Each refresh request, including the
 * one made at construction, starts a RefreshTreeThread, which calls back into refreshTree with
 * itself as the progress thread. That callback reads the combo index, registers the tree as a
 * listener on the frame's document when one exists, and rebuilds the tree. It then stores the
 * returned server name on the document, expands the top rows and closes the progress monitor.
 */
package com.tormerel.oct.gui;

import com.tormerel.oct.elements.OctDocument;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public class OctLibraryBox extends Box 
    implements ActionListener
{
	OctMdiFrame octMdiFrame;
	OctLibraryTree libraryTree;
	
	
	JComboBox arrangeByComboBox;
	JButton refreshButton;
	JButton clearButton;
	JButton expandButton;
	
	/**
	 * The index order must match RBNB_HIERARCHY, IP_ADDRESS and RESOURCE_USAGE, since the selected
	 * combo index is passed to the tree as the display option.
	 */
	public static final String [] libraryOptions = {
		"RBNB hierarchy",
		"Server address",
		"Resource Usage",
	};
	public static final int RBNB_HIERARCHY = 0;
	public static final int IP_ADDRESS = 1;
	public static final int RESOURCE_USAGE = 2;
	public static final int NUM_LIBRARY_OPTIONS = 3;
	
	public static final int DEFAULT_OPTION = 0;
	    
    public OctLibraryBox(OctMdiFrame _octMdiFrame, Font _labelFont) {
        super(BoxLayout.Y_AXIS);
        
        octMdiFrame = _octMdiFrame;
        
        // create the tree
        libraryTree = new OctLibraryTree(_octMdiFrame);

        // decorate the box with components
        decorateLibraryBox(_labelFont);

        // refresh the tree
        refreshTree(false);
    }

    /**
     * Each call adds a new non-floating toolbar as the next row of the box; the large maximum size
     * lets BoxLayout stretch it across the box width.
     */
    JToolBar addNewToolBar()
    {
    	JToolBar jToolBar = new JToolBar();
    	jToolBar.setMaximumSize(new Dimension(1000,500));
        add(jToolBar);
        
    	jToolBar.setFloatable(false);
    	return jToolBar;
    }
    
    protected void decorateLibraryBox(Font _labelFont) {
    	
    	// add library label
    	JLabel libraryLabel = new JLabel("Object Resource Library");
    	libraryLabel.setFont(_labelFont);
    	add(libraryLabel);
    	libraryLabel.setAlignmentX(0.5F);
    	
        // create the top toolbar which contains the combo box
    	JToolBar libraryToolBar1 = addNewToolBar();

        // add "Arrange by: " label
        JLabel arrangeByLabel = new JLabel(" Arrange by: ");
        arrangeByLabel.setFont(_labelFont);
        libraryToolBar1.add(arrangeByLabel);

        // add combo box to open when selecting "Arrange by"
        arrangeByComboBox = new JComboBox(libraryOptions);
        arrangeByComboBox.setEditable(false);
        // The small maximum width limits how far the toolbar's layout may stretch the combo box.
        arrangeByComboBox.setMaximumSize(new Dimension(10, 1000));
        arrangeByComboBox.setSelectedIndex(DEFAULT_OPTION);
        libraryToolBar1.add(arrangeByComboBox);
        // The listener is registered after setSelectedIndex, so selecting the default entry does
        // not start an extra refresh.
        arrangeByComboBox.addActionListener(this);
        
        // Glue takes up the leftover width so the label and combo box stay packed at the left.
        libraryToolBar1.add(Box.createGlue());
        
        // add the rest of the library button
        JToolBar libraryToolBar2 = addNewToolBar();
        
        // add refresh library button
        refreshButton = addButton(libraryToolBar2,"Refresh");
        
        // add unselect library button
        clearButton = addButton(libraryToolBar2,"Unselect");
        
        // add expand library button
        expandButton = addButton(libraryToolBar2,"Expand All");
        
        libraryToolBar2.add(Box.createGlue());

        // add the tree inside a scroll pane
        JScrollPane scrollPane = new JScrollPane(libraryTree);
        add(scrollPane);

    }

    /**
     * Creates a button wired to this box's actionPerformed and adds it to the given container.
     */
    JButton addButton(Container _container, String _name)
    {
    	JButton jButton = new JButton(_name);
    	jButton.addActionListener(this);
    	_container.add(jButton);
    	return jButton;
    }

    /**
     * Moves the tree rebuild off the caller's thread; start() comes last in the constructor so
     * octLibraryBox is set before runFunction reads it.
     */
    class RefreshTreeThread extends OctMonitoredExecutionThread {
        private OctLibraryBox octLibraryBox;

		public RefreshTreeThread(OctMdiFrame _octMdiFrame, OctLibraryBox _octLibraryBox) { 
	    	super(_octMdiFrame,"Loading Library...","working...");
	        octLibraryBox = _octLibraryBox;
			start();
		}

		public void runFunction() {
			octLibraryBox.refreshTree(this);
		} 
	}
		
    /**
     * Starts a new RefreshTreeThread, so the tree is rebuilt on that thread and not on the
     * caller's.
     */
    public void refreshTree(boolean _showProgress) {
    	new RefreshTreeThread(octMdiFrame,this);

    }
    /**
     * Called from RefreshTreeThread with that thread, so the tree can report progress through it;
     * closeProgress at the end also disposes the frame's modal dialog.
     */
    protected void refreshTree(OctMonitoredExecutionThread _octMonitoredExecutionThread) {
    	int option = arrangeByComboBox.getSelectedIndex();
    	OctDocument octDocument = octMdiFrame.getOctDocument();
    	if(octDocument != null)
    		octDocument.addOctListener(libraryTree);
    	// With no document, the server address passed is null; the name the tree returns is stored
    	// as the document's server name.
    	String serverName = libraryTree.refreshLibraryTree(
    			option,
    			octDocument != null ? octMdiFrame.getServerIPAddress() : null,
				_octMonitoredExecutionThread, octDocument);
    	if(octDocument != null)
    		octDocument.setServerName(serverName);
    	
        // Each call uses visible row positions at that moment, and expanding a row moves every row
        // below it down, so the order of these calls decides which nodes open.
        libraryTree.expandRow(0);
        libraryTree.expandRow(2);
        libraryTree.expandRow(3);
        libraryTree.expandRow(1);
        
        _octMonitoredExecutionThread.closeProgress();
    }

    protected void clearTreeSelection() {
        libraryTree.clearSelection();
    }

    protected void expandTree() {
        libraryTree.expandAllRows();
    }

    /**
     * Dispatches on source identity: Refresh and a combo selection both rebuild the tree, Unselect
     * clears the selection, and Expand All opens every row.
     */
    public void actionPerformed(ActionEvent _evt) {
    	Object thisObject = _evt.getSource();
    	if (thisObject == refreshButton) {
    		refreshTree(true);
    	}
    	else if(thisObject == arrangeByComboBox) {
    		refreshTree(true);
    	}
    	else if(thisObject == clearButton) {
    		clearTreeSelection();
    	}
    	else if(thisObject == expandButton) {
    		expandTree();
    	}
    }

    public OctLibraryTree getLibraryTree() {
        return libraryTree;
    }
}
