package com.tormerel.oct.gui;

import com.tormerel.oct.elements.OctAlgorithmNode;
import com.tormerel.oct.elements.OctCompositeNode;
import com.tormerel.oct.elements.OctDocument;
import com.tormerel.oct.elements.OctLink;
import com.tormerel.oct.elements.OctNode;
import com.tormerel.oct.elements.OctPort;
import com.tormerel.oct.elements.OctSensorNode;
import com.tormerel.oct.elements.OctVariable;
import com.tormerel.oct.events.OctEvent;
import com.tormerel.oct.events.OctException;
import com.tormerel.oct.events.OctListener;
import com.rbnb.sapi.ChannelTree;
import com.rbnb.sapi.SAPIException;
import com.rbnb.sapi.Sink;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreeSelectionModel;

/**
 * Contains a JTree that will display the RBNB tree. The tree contains associated methods for constructing the RBNB library tree
 *
 */
public class OctLibraryTree extends JTree
        implements ActionListener, VetoableChangeListener, OctListener
{

    /**
     * When true, every event and selection handler prints a trace line to standard output.
     */
    boolean debugEvents = false;

    /**
     * Reference to the OctMdiFrame
     */
    OctMdiFrame octMdiFrame;

    /**
     * Instantiate to hold the RBNB Library as a complete JTree
     */
    DefaultTreeModel fullLibraryTreeModel;

    /**
     * Lists the RBNB Library in a JTree form
     *
     * @param _octMdiFrame Contains reference to the MdiFrame
     */
    public OctLibraryTree(OctMdiFrame _octMdiFrame)
    {
        // Until refreshLibraryTree installs a model, the no-argument JTree constructor leaves
        // Swing's built-in sample tree showing.
        super();

        setOctMdiFrame(_octMdiFrame);

        // Listen for mouse moves. Used in displaying library node tooltips.
        addMouseMotionListener(new OctLibraryTreeMouseListener(this));

        // Listen for node selections
        addTreeSelectionListener(new OctLibraryTreeSelectionListener(this));

        // Only handle one item at a time.
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

    }

    /**
     * Adds a new node into the tree
     *
     * @param _parent The parent node of the node we're adding
     * @param label The tag or name of the node
     * @return The node that's been added
     */
    public DefaultMutableTreeNode addTreeNode(DefaultMutableTreeNode _parent,
                                              String label)
    {
        // With a null parent the node is returned unattached.
        DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(label);
        if (_parent != null)
        {
            _parent.add(newNode);
        }
        return newNode;
    }

    /**
     * Add tree node for a server
     */
    public OctServerTreeNode addServerTreeNode(DefaultMutableTreeNode _parent,
                                               ChannelTree.Node _node)
    {
        // Servers are grouped under a servers folder only in a hierarchical display. In a flat
        // display every server sits at the top level anyway.
        OctServerTreeNode newNode = new OctServerTreeNode(
            this, _node, groupSensors, groupAlgorithms,
            groupServers && displayOptionIsHierarchical());
        if (_parent != null)
        {
            _parent.add(newNode);
        }
        return newNode;
    }

    /**
     * Add tree node for a channel
     */
    public OctChannelTreeNode addChannelTreeNode(DefaultMutableTreeNode _parent,
                                                 ChannelTree.Node _node)
    {
        OctChannelTreeNode newNode = new OctChannelTreeNode(this, _node);
        if (_parent != null)
        {
            _parent.add(newNode);
        }
        return newNode;
    }

    /**
     * Add tree node for a folder
     */
    public OctFolderTreeNode addFolderTreeNode(DefaultMutableTreeNode _parent,
                                               ChannelTree.Node _node)
    {
        OctFolderTreeNode newNode = new OctFolderTreeNode(this, _node);
        if (_parent != null)
        {
            _parent.add(newNode);
        }
        return newNode;
    }

    /**
     * Add tree node for a plugin
     */
    public OctPluginTreeNode addPluginTreeNode(DefaultMutableTreeNode _parent,
                                               ChannelTree.Node _node)
    {
        OctPluginTreeNode newNode = new OctPluginTreeNode(this, _node);
        if (_parent != null)
        {
            _parent.add(newNode);
        }
        return newNode;
    }

    /**
     *  Add tree node for a source
     * 
     */
    public OctSourceTreeNode addSourceTreeNode(DefaultMutableTreeNode _parent,
                                               ChannelTree.Node _node)
    {
        OctSourceTreeNode newNode = new OctSourceTreeNode(this, _node);
        if (_parent != null)
        {
            _parent.add(newNode);
        }
        return newNode;
    }

    /**
     *  Add tree node for a sink.
     * 
     */
    public OctSinkTreeNode addSinkTreeNode(DefaultMutableTreeNode _parent,
                                           ChannelTree.Node _node)
    {
        OctSinkTreeNode newNode = new OctSinkTreeNode(this, _node);
        if (_parent != null)
        {
            _parent.add(newNode);
        }
        return newNode;
    }

    /**
     *  Add "AlgorithmFactory" node for a plugin
     */
    public OctAlgorithmFactoryTreeNode addAlgorithmFactoryTreeNode(
        DefaultMutableTreeNode _parent, ChannelTree.Node _node, Sink _sink,
        OctMonitoredExecutionThread _octMonitoredExecutionThread)
    {
        DefaultMutableTreeNode algorithmFolder = null;
        // The factory node is attached to _parent only when showAlgorithmFactoryNode is true.
        // Otherwise _parent is handed to its constructor as the folder, and the node is returned
        // without being attached to any parent.
        if (!showAlgorithmFactoryNode)
        {
            algorithmFolder = _parent;
        }

        OctAlgorithmFactoryTreeNode newNode = new OctAlgorithmFactoryTreeNode(this, _node, _sink,
                                                                              algorithmFolder,
                                                                              _octMonitoredExecutionThread);
        if (_parent != null && showAlgorithmFactoryNode)
        {
            _parent.add(newNode);
        }
        return newNode;
    }

    /**
     * Add tree node for a channel with xml info.
     * The xml expression that appropriately describes this node is associated with the node.
     */
    public OctXmlInfoTreeNode addXmlInfoTreeNode(DefaultMutableTreeNode _parent,
                                                 ChannelTree.Node _node)
    {
        OctXmlInfoTreeNode newNode = new OctXmlInfoTreeNode(this, _node);
        if (_parent != null)
        {
            _parent.add(newNode);
        }
        return newNode;
    }

    /**
     * Update the the JTree to contain the RBNB library tree, by laying out a server tree, channel trees and plugin trees
     * Display the tree according to _option (display option)
     *
     * @param _option the display option for the tree
     * @param _serverIPAddress
     * @param _octMonitoredExecutionThread
     * @param _octDocument
     * @return serverName
     */
    public String refreshLibraryTree(int _option, String _serverIPAddress,
                                     OctMonitoredExecutionThread _octMonitoredExecutionThread,
                                     OctDocument _octDocument)
    {
        // Set the tree option to the specified /  default display option.
        setDisplayOption(_option);

        // If we're given an OctDocument and it's in dynamic configuration
        // mode, update the configuration of the subsystem algorithms.
        if (getDisplayOption() == OctLibraryBox.RESOURCE_USAGE && _octDocument != null)
        {
            try
            {
                // This runs before the tree is built. A failure is reported, but the refresh goes
                // on.
                _octDocument.configureSubsystemAlgorithms(_serverIPAddress,
                                                          _octMonitoredExecutionThread);
            }
            catch (Exception exc)
            {
                reportException(exc);
            }
        }

        // Setup the Object Library root node
        DefaultMutableTreeNode libraryRoot =
                new DefaultMutableTreeNode("Object Library");
        String serverName = null;

        // build the full library tree ---
        _octMonitoredExecutionThread.updateProgress(
                "loading RBNB channel tree...", 1);
        
        // Without an address no server content is loaded. The tree then holds only what is added
        // below, and null is returned as the server name.
        if (_serverIPAddress != null)
        {
        
	        try
	        {
	            // Connect to the server
	            sink = new Sink();
	            sink.OpenRBNBConnection(_serverIPAddress, "temp");
	
	            // Construct the name of the server
	            serverName = sink.GetServerName();
	
	            // Get the server client list and put it in the tree...
	            ChannelTree ct = OctFillInTree.buildFullTree(
	                sink, _octMonitoredExecutionThread);
	            // The sink must stay open while the tree is laid out, because plugin nodes are
	            // given the sink field while they are built. That is why the field is assigned
	            // before this call and only cleared in the finally block.
	            displayChannelTree(
	                ct, libraryRoot, libraryRoot,
	                _octMonitoredExecutionThread);
	        }
	        catch (SAPIException se)
	        {
	            // A failure is only printed. Whatever was added to libraryRoot before it is kept
	            // and displayed.
	            se.printStackTrace();
	            System.out.println(
	                "Error obtaining channel info from the server at: " + _serverIPAddress);
	
	        }
	        finally
	        {
	            // Disconnect from the server, also when building or displaying the tree failed
	            if (sink != null) sink.CloseRBNBConnection();
	            // getSink returns null outside a refresh.
	            sink = null;
	        }
        }

        // Remove any empty sensors or algorithms folder...
        pruneEmptyGroups(libraryRoot);

        // If we're not in dynamic configuration mode, add the subsystem node
        // (which isn't part of the normal RBNB tree).
        if (getDisplayOption() != OctLibraryBox.RESOURCE_USAGE)
        {
            // The Subsystem node is added after pruning and only outside resource-usage mode, so
            // it never appears in the resource view.
            OctCompositeTreeNode compositeNode =
                new OctCompositeTreeNode(this, "Subsystem");
            libraryRoot.add(compositeNode);
        }

        // Create a new default cell renderer and add that renderer to this tree
        OctLibraryTreeCellRenderer cellRenderer =
                new OctLibraryTreeCellRenderer();
        this.setCellRenderer(cellRenderer);

        // Hide the root because we don't want to show it
        setRootVisible(false);

        // Set to show the handles
        setShowsRootHandles(true);

        // Now make this the permanent model for this JTree
        DefaultTreeModel libraryTreeModel = new DefaultTreeModel(libraryRoot);
        this.setModel(libraryTreeModel);
        // Cached so the resource view can rebuild its pruned copy from the full tree after every
        // selection.
        fullLibraryTreeModel = libraryTreeModel;

        // Expand the top level branches
        this.expandRow(1); //servers
        // Row indices count the rows visible at the moment of each call, and the root is hidden,
        // so every expansion moves the rows below it down. Changing this order changes which
        // branches open. An index past the current row count opens nothing.
        this.expandRow(3); //plugins
        this.expandRow(5); //channels
        this.expandRow(4); //sensors
        this.expandRow(2); //algorithms
        this.expandRow(0); //root
        this.expandRow(1);

        // Make the library unselectable until the user has made a
        // selection in a library.
        this.setSelectionModel(new DefaultTreeSelectionModel());
        // A new DefaultTreeSelectionModel starts in discontiguous mode, so single selection has to
        // be set again here. Replacing the model also drops any previous selection.
        getSelectionModel().setSelectionMode(
            TreeSelectionModel.SINGLE_TREE_SELECTION);

        return serverName;
    }

    /**
     * Display the full library (all channels, all sinks, all hidden, all folders = root)
     *
     * @param _channelTree the channel tree
     * @param _libraryRoot the library root
     * @param _parentNode the root of the library
     * @param _octMonitoredExecutionThread
     */
    public void displayChannelTree(ChannelTree _channelTree,
                                   DefaultMutableTreeNode _libraryRoot,
                                   DefaultMutableTreeNode _parentNode,
                                   OctMonitoredExecutionThread _octMonitoredExecutionThread)
    {
        for (Iterator rootIterator = _channelTree.rootIterator();
            rootIterator.hasNext(); )
        {
            // Quit if we've been canceled
            if (_octMonitoredExecutionThread.isCanceled())
            {
                return;
            }

            // Iterate through the root channel nodes, and display those nodes
            ChannelTree.Node channelNode = (ChannelTree.Node)rootIterator.
                next();
            displayChannelTreeNode(channelNode,
                                   _channelTree,
                                   _libraryRoot,
                                   _parentNode,
                                   _octMonitoredExecutionThread);
        }
    }

    /** Display one node from the channel tree
     * Display all of the children of this node and the children of other
     * returned sub channel trees.
     *
     * @param _channelNode the channel node
     * @param _channelTree the channel tree
     * @param _libraryRoot the library root/
     * @param _parentNode the parent node
     * @param _octMonitoredExecutionThread
     * @return newNode the new tree node
     */
    public DefaultMutableTreeNode displayChannelTreeNode(ChannelTree.Node
        _channelNode,
        ChannelTree _channelTree,
        DefaultMutableTreeNode _libraryRoot,
        DefaultMutableTreeNode _parentNode,
        OctMonitoredExecutionThread _octMonitoredExecutionThread)
    {
        // After examining our top level nodes, we want to quit if we've
        // been canceled...
        if (_octMonitoredExecutionThread.isCanceled())
        {
            return null;
        }

        // Ignore this channel if it's hidden.
        if (!showHidden)
        {
            String channelName = _channelNode.getName();
            // A leading underscore marks a hidden channel, and skipping it drops its whole
            // subtree. An empty name is never treated as hidden.
            if (channelName.length() > 0 && channelName.charAt(0) == '_')
            {
                // Yes, this channel begins with an underscore
                return null;
            }
        }

        // This node is okay, so add it to the tree
        OctLibraryTreeNode newNode =
                addChannelTreeNode(_channelTree,
            _channelNode,
            _libraryRoot,
            _parentNode,
            _octMonitoredExecutionThread);

        // A null result stops the walk here. The subtree of a hidden channel, a skipped sink, a
        // plugin without algorithms, or an unsupported type is never visited.
        if (newNode != null && newNode.displayChildren())
        {
            // Add the children of this node
            List childList = _channelNode.getChildren();
            Iterator childIterator = childList.iterator();

            while (childIterator.hasNext())
            {
                ChannelTree.Node childNode =
                    (ChannelTree.Node)childIterator.next();

                displayChannelTreeNode(childNode,
                                       _channelTree,
                                       _libraryRoot,
                                       newNode,
                                       _octMonitoredExecutionThread);
            }
        }
        return newNode;
    }

    /**
     * Takes a ChannelNode and creates the library tree
     *
     * @param _channelNode the channel node
     * @param _channelTree the channel tree
     * @param _libraryRoot the library root
     * @param _parentNode the parent node
     * @param _octMonitoredExecutionThread
     * @return newNode the library tree
     */
    public OctLibraryTreeNode addChannelTreeNode(ChannelTree _channelTree,
                                                 ChannelTree.Node _channelNode,
                                                 DefaultMutableTreeNode _libraryRoot,
                                                 DefaultMutableTreeNode _parentNode,
                                                 OctMonitoredExecutionThread _octMonitoredExecutionThread)
    {
        // Each visited node reports its name at a fixed progress value of 50.
        _octMonitoredExecutionThread.updateProgress(_channelNode.getName(), 50);

        // depending on the type of this node
        ChannelTree.NodeTypeEnum channelNodeType = _channelNode.getType();

        if (channelNodeType == ChannelTree.SERVER)
        {
            // If the display mode is hierarchical, add the new server underneath
            // the node we're currently adding. Otherwise, add it at the top
            // level of the tree.
            DefaultMutableTreeNode root = (
                displayOptionIsHierarchical() ? _parentNode : _libraryRoot);
            // The redirect applies only when the chosen root is itself a server node. A server
            // under a folder or under the root is added there unchanged.
            if (groupServers && root instanceof OctServerTreeNode)
            {
                root = ( (OctServerTreeNode)root).getServers();
            }

            // Add the server tree node into the tree
            OctServerTreeNode newNode = addServerTreeNode(root, _channelNode);
            return newNode;

        }
        else if (channelNodeType == ChannelTree.PLUGIN)
        {
            // Does the plugin have any algorithms?
            if (_channelTree.findNode(_channelNode.getFullName() +
                                      "/AlgorithmToolbox") == null)
            {
                // This plugin lacks algorithms, so it won't get added into the
                // tree.
                return null;
            }

            // If we're using an algorithms folder and we get back a valid
            // folder, add the algorithm into that folder. Otherwise, add the
            // algorithm directly into whatever root we were given by our
            // caller.
            if (groupAlgorithms && _parentNode instanceof OctServerTreeNode)
            {
                // Only the local parameter changes. The caller still recurses into the children
                // with the node returned here.
                _parentNode = ( (OctServerTreeNode)_parentNode).getAlgorithms();
            }
            OctAlgorithmFactoryTreeNode newNode = addAlgorithmFactoryTreeNode(_parentNode, _channelNode, sink, _octMonitoredExecutionThread);
            return newNode;
        }
        else if (channelNodeType == ChannelTree.FOLDER)
        {
            OctFolderTreeNode newNode = addFolderTreeNode(_parentNode, _channelNode);
            return newNode;
        }
        else if (channelNodeType == ChannelTree.CHANNEL)
        {
            String channelName = _channelNode.getName();
            // The suffix test is case-sensitive, so ".XML" becomes an ordinary channel node.
            if (channelName.endsWith(".xml"))
            {
                OctXmlInfoTreeNode newNode = addXmlInfoTreeNode(_parentNode, _channelNode);
                return newNode;
            }
            else
            {
                OctChannelTreeNode newNode = addChannelTreeNode(_parentNode, _channelNode);
                return newNode;
            }
        }
        else if (channelNodeType == ChannelTree.SINK)
        {
            if (showSinks == false)
            {
                return null;
            }

            OctSinkTreeNode newNode = addSinkTreeNode(_parentNode, _channelNode);
            return newNode;

        }
        else if (channelNodeType == ChannelTree.SOURCE)
        {
            // Are we grouping our sensors?
            if (groupSensors && _parentNode instanceof OctServerTreeNode)
            {
                // Add the sensor under the "Sensors" folder.
                _parentNode = ( (OctServerTreeNode)_parentNode).getSensors();
            }
            OctSourceTreeNode newNode = addSourceTreeNode(_parentNode, _channelNode);
            return newNode;
        }
        else //we should never get this, we've enumerated all possible channel types (CHANNEL or PlugIn or FOLDER or CLIENT or SERVER or SINK or SOURCE)
        {
            // Any node type not handled above, including client nodes, is logged and yields null.
            System.err.println(_channelNode.getFullName() + " unsupported type: " + channelNodeType);
        }
        return null;
    }

    /**
     * Remove any empty sensors or algorithms folders from the channel tree
     *
     * @param _node the tree node
     */
    protected void pruneEmptyGroups(TreeNode _node)
    {
        // Instead of writing several specialized methods,
        // prune branches using a depth-first search. We start
        // with our children, and continue downward. Doing the
        // removal on the way back up allows us to prune entire branches.

        // We want to examine our children...
        int childCount = _node.getChildCount();
        // Walk the children from last to first, so that removing child i does not shift the
        // indices still to be visited.
        for (int i = childCount - 1; i >= 0; i--)
        {
            // Get our child.
            TreeNode child = _node.getChildAt(i);

            // A child is tested before its own children are pruned.
            if (isPrunableGroup(child))
            {
                // Remove our child if it's a node.
                ( (DefaultMutableTreeNode)child).removeFromParent();
            }
            else
            {
                // No, we have to examine our child for empty sensor and
                // algorithm groups.
                pruneEmptyGroups(child);
            }
        }
    }

    /**
     * True if the node is a prunable group, false otherwise
     *
     * @param _node the tree node
     * @return True if the node is a prunable group, false otherwise
     */
    protected boolean isPrunableGroup(TreeNode _node)
    {
        // Is the node a group?
        if (_node.getChildCount() == 0 &&
            _node instanceof DefaultMutableTreeNode &&
            (_node instanceof OctSensorsGroupTreeNode ||
             _node instanceof OctAlgorithmsGroupTreeNode ||
             _node instanceof OctServersGroupTreeNode))
        {
            // Node without children and is either a sensor, algorithm or
            // server group.
            return true;
        }
        else
        {
            // Groups that still have children, and all other node types, are kept.
            return false;
        }
    }

    /**
     * Expand all the rows in the tree
     */
    public void expandAllRows()
    {
        // getRowCount is read again on each pass. Rows revealed by an expansion are visited too,
        // so the whole tree ends up open.
        for (int currRow = 0; currRow < this.getRowCount(); currRow++)
        {
            this.expandRow(currRow);
        }
    }

    /**
     * Collapse all the rows in the tree
     */
    public void collapseAllRows()
    {
        this.expandAllRows();
        // Start at getRowCount, one past the last row; collapsing a nonexistent row does nothing.
        // Going bottom-up means a row's index is never shifted by a collapse below it.
        for (int lastRow = this.getRowCount(); lastRow >= 0; lastRow--)
        {
            // We may have expanded the rows, so we need to collapse
            // them in reverse order to avoid running into the case where
            // a node is collapsed, but one of its children (which has not been
            // collapsed) actually still has rows displayed on the next line.
            this.collapseRow(lastRow);
        }
    }

    /**
     * Retrieves the selected object as an OctLibraryTreeNode.
     *
     * @return The selected object as an OctLibraryTreeNode. Null if nothing is selected.
     */
    public OctLibraryTreeNode getSelectedLibraryTreeNode()
    {
        return getSelectedLibraryTreeNode(true);
    }

    /**
     * Retrieves the selected object in this library tree as an
     * OctLibraryTreeNode.
     *
     * @param _onlyAddable - If true, requires that the object being asked for is a valid addable element (ex. OctAlgorithmTreeNode as opposed to node folders)
     *
     * @return The selected object as an OctLibraryTreeNode. Null if nothing is selected ( or if _onlyAddable was true, if the object selected was not an addable node )
     */
    public OctLibraryTreeNode getSelectedLibraryTreeNode(boolean _onlyAddable)
    {
        // Null when nothing is selected, and also while the empty selection model from the
        // resource view is installed.
        Object node = getLastSelectedPathComponent();
        if (node == null)
        {
            return null;
        }

        // If selection is not null, and we're not worried whether the node is an
        // addable element, and the node is an OctLibraryTreeNode or ( we must care
        // whether the node is an addable element and the object is actually an
        // addable element), then return the OctLibraryTreeNode.
        if (node != null && (node instanceof OctLibraryTreeNode) &&
            (!_onlyAddable || ( (OctLibraryTreeNode)node).isAddableElement()))
        {
            // With _onlyAddable true, folders and other non-addable nodes count as no selection.
            return (OctLibraryTreeNode)node;
        }
        else
        {
            // Otherwise, either nothing selected, or we cared whether the
            // object selected was addable and it wasn't.
            // Don't return the node.
            return null;
        }
    }

    /**
     * Report an exception to the frame.
     *
     * @param _e the exception/
     */
    public void reportException(Exception _e)
    {
        octMdiFrame.reportException(_e);
    }

    /**
     * Report information to the frame.
     *
     * @param _info the string
     */
    public void reportInfo(String _info)
    {
        octMdiFrame.reportInfo(_info);
    }

    /**
     * Never throws, so no property change is vetoed.
     */
    public void vetoableChange(PropertyChangeEvent evt) throws
        PropertyVetoException
    {}

    public void actionPerformed(ActionEvent evt)
    {
    }

    /**
     * Gives visual feedback to the user about whether someone selected a place
     * they could have put a droppable object (hand) versus a place they wouldn't
     * have been able to put an addible object. (X)
     */
    public void updateCursor()
    {
        // Where is the mouse but not necessarily dragging something?
        OctLibraryTreeNode selectedLibraryTreeNode = getSelectedLibraryTreeNode();
        // A null cursor makes the tree inherit its parent's cursor.
        if (selectedLibraryTreeNode != null)
        {
            // We're over a place where we could add some object.
            this.setCursor(selectedLibraryTreeNode.getCursor());
        }
        else
        {
            // The cursor isn't over an area where the user would be
            // able to add some object!
            this.setCursor(null);
        }

    }

    /**
     * Sets the type of display for this library tree.
     *
     * @param _option The new option to use.
     */
    protected void setDisplayOption(int _option)
    {
        displayOption = _option;
    }

    /**
     * Returns the option of display for this library tree.
     *
     * @return The option of display for this library tree.
     */
    protected int getDisplayOption()
    {
        return displayOption;
    }

    /**
     *
     * @return True if the display mode is a hierarchical display mode, false if
     *  it's a rooted display mode.
     */
    protected boolean displayOptionIsHierarchical()
    {
        final int displayOption = getDisplayOption();

        // The resource-usage view counts as hierarchical, so its servers nest under their parent
        // nodes.
        return displayOption == OctLibraryBox.RBNB_HIERARCHY ||
            displayOption == OctLibraryBox.RESOURCE_USAGE;
    }

    /**
     * Report the sink
     */
    protected Sink getSink()
    {
        return sink;
    }

    /**
     * Process an octEvent
     *
     * @param _evt the octEvent
     */
    public void processOctEvent(OctEvent _evt)
    {
        if (debugEvents)
        {
            System.out.println("library tree received OctEvent");
        }
        // Event IDs other than these three are ignored. Only the first node, link or port of an
        // event is used.
        switch (_evt.getID())
        {
            // node selected
            case OctEvent.NODE_SELECTED:
                selectNodeResources(_evt.getNode(0));
                break;

            // link selected
            case OctEvent.LINK_SELECTED:
                selectLinkResources(_evt.getLink(0));
                break;

            // port selected
            case OctEvent.PORT_SELECTED:
                selectPortResources(_evt.getPort(0));
                break;
        }
    }

    /**
     * Display only the node resources
     *
     * @param _node a single node
     */
    public void selectNodeResources(OctNode _node)
    {
        if (debugEvents)
        {
            System.out.println("library tree received node selected event");
        }
        // A null node leaves the current view as it is. A null link or port instead clears the
        // resource view.
        if (_node == null || (getDisplayOption() != OctLibraryBox.RESOURCE_USAGE))
        {
            return;
        }

        // Display only the node resources
        OctNode[] nodes = new OctNode[1];
        nodes[0] = _node;
        selectNodesResources(nodes);
    }

    /**
     * Display all resources for this link
     *
     * @param _link the link
     */
    public void selectLinkResources(OctLink _link)
    {
        if (debugEvents)
        {
            System.out.println("library tree received link selected event");
        }
        if (getDisplayOption() != OctLibraryBox.RESOURCE_USAGE)
        {
            return;
        }

        // Restore the full library tree that we originally set up.
        this.setModel(fullLibraryTreeModel);

        // Create blank lists for the tree nodes and flags that specify which
        // are active.
        Vector activeTreeNodes = new Vector(10, 10);
        // The full model was restored first because the find methods search getModel(), which may
        // still hold the pruned copy from the previous selection. Marking those copies would leave
        // the full tree unmarked. The two vectors are parallel: entry i of the flags belongs to
        // entry i of the nodes, and displayActiveNodes reads them in lockstep.
        Vector activeTreeFlags = new Vector(10, 10);

        // Display all of the resources associated with either port.
        if (_link != null)
        {
            OctPort port = _link.getOutputPort();
            activatePort(port, activeTreeNodes, activeTreeFlags);
            port = _link.getInputPort();
            activatePort(port, activeTreeNodes, activeTreeFlags);
        }

        // Copy the active part of the tree to a new model always.
        displayActiveNodes(activeTreeNodes, activeTreeFlags);
    }

    /**
     * Display all of the resources for a single port
     *
     * @param _port the port
     */
    public void selectPortResources(OctPort _port)
    {
        if (debugEvents)
        {
            System.out.println("library tree received port selected event");
        }
        if (getDisplayOption() != OctLibraryBox.RESOURCE_USAGE)
        {
            return;
        }

        // Restore the full library tree that we originally set up.
        this.setModel(fullLibraryTreeModel);

        // Create blank lists for the tree nodes and flags.
        Vector activeTreeNodes = new Vector(10, 10);
        Vector activeTreeFlags = new Vector(10, 10);

        // Display all of the resources associated with the port.
        if (_port != null)
        {
            activatePort(_port, activeTreeNodes, activeTreeFlags);
        }

        // Copy the active part of the tree to a new model
        displayActiveNodes(activeTreeNodes, activeTreeFlags);
    }

    /**
     * Display all resources belonging to the specified nodes.
     *
     * @param _nodes an array of nodes
     */
    public void selectNodesResources(OctNode[] _nodes)
    {
        if (debugEvents)
        {
            System.out.println("library tree received nodes selected event");
        }

        // If we're not using dynamic configuration mode, exit immediately.
        if (getDisplayOption() != OctLibraryBox.RESOURCE_USAGE)
        {
            return;
        }

        // Restore the full library tree that we originally set up.
        this.setModel(fullLibraryTreeModel);

        // Create blank lists for the tree nodes and flags that
        // (eventually) specify which of those nodes are active.
        Vector activeTreeNodes = new Vector(10, 10);
        Vector activeTreeFlags = new Vector(10, 10);

        // Visit each of the displayed nodes
        for (int i = 0; i < _nodes.length; i++)
        {

            // Obtain the node at the current index
            OctNode node = _nodes[i];

            // If we have a legitimate node,
            if (node != null)
            {
                // Store the resources belonging to the node.
                if (node instanceof OctSensorNode)
                {
                    Vector variables = node.getVariables(OctPort.OUTPUT);
                    activateVariables(variables, activeTreeNodes, activeTreeFlags, OctLibraryTreeNode.PRIMARY);
                }
                else if (node instanceof OctAlgorithmNode)
                {
                    activateAlgorithmNode(
                        (OctAlgorithmNode)node, activeTreeNodes, activeTreeFlags, OctLibraryTreeNode.PRIMARY);
                }
                else if (node instanceof OctCompositeNode)
                {
                    activateCompositeNode(
                        (OctCompositeNode)node, activeTreeNodes, activeTreeFlags);
                }

                // If the node is a sensor node or an algorithm node,
                // its port-wide resources are also important
                if (node instanceof OctSensorNode || node instanceof OctAlgorithmNode)
                {
                    // A selected sensor or algorithm also shows what its links reach on the far
                    // side.
                    activateOppositePortNodes(node, activeTreeNodes, activeTreeFlags);
                }
            }
        }

        // Create a new tree model from the active part of the tree
        displayActiveNodes(activeTreeNodes, activeTreeFlags);
    }

    /**
     * Marks as active all of the algorithms in the list
     *
     * @param _node composite node
     * @param _activeTreeNodes active tree nodes
     * @param _activeTreeFlags active tree falgs
     */
    public void activateCompositeNode(OctCompositeNode _node, Vector _activeTreeNodes,
                                      Vector _activeTreeFlags)
    {

        // Mark as active all of the algorithm nodes within the composite.
        Vector algNodes = _node.getChildAlgorithmNodes();
        int nAlgNodes = algNodes.size();

        // Child algorithms are marked OUTPUT, the enclosing subsystem's algorithm INPUT, and the
        // composite's own subsystem algorithm PRIMARY. Entries are applied in this order.
        for (int i = 0; i < nAlgNodes; i++)
        {
            OctAlgorithmNode childAlgNode = (OctAlgorithmNode)algNodes.elementAt(i);
            activateAlgorithmNode(
                childAlgNode, _activeTreeNodes, _activeTreeFlags, OctLibraryTreeNode.OUTPUT);
        }

        // Whether or not the composite was selected, we need to mark that
        // as active since it's our parent.
        OctCompositeNode parent = _node.getParent();
        if (parent != null)
        {
            OctAlgorithmNode parentAlgNode =
                parent.getSubsystemAlgorithmNode();
            activateAlgorithmNode(
                parentAlgNode, _activeTreeNodes, _activeTreeFlags, OctLibraryTreeNode.INPUT);
        }

        // Mark as active the algorithm node that represents the overall
        // composite. This is important whether or not the composite is
        // selected, since a selected algorithm within this composite will
        // need this in order to appear in the library (regardless of whether
        // the user selects the subsystem before or after he selects the
        // algorithm contained within it).
        OctAlgorithmNode algNode = _node.getSubsystemAlgorithmNode();
        activateAlgorithmNode(algNode, _activeTreeNodes, _activeTreeFlags, OctLibraryTreeNode.PRIMARY);
    }

    /**
     *  Display the active nodes and children
     *
     * @param _activeTreeNodes active tree nodes
     * @param _activeFlags active tree flags
     */
    public void displayActiveNodes(Vector _activeTreeNodes, Vector _activeFlags)
    {
        if (debugEvents)
        {
            System.out.println("displaying active nodes");
        }

        // If we're not using dynamic configuration mode, exit immediately.
        if (getDisplayOption() != OctLibraryBox.RESOURCE_USAGE)
        {
            return;
        }

        // Restore the full library tree model that we cached.
        this.setModel(fullLibraryTreeModel);

        // Start with a fresh slate; deactivate all nodes.
        deactivateAllNodes();

        // Mark as active any resources that have been used that we want
        // to display.
        Enumeration flags = _activeFlags.elements();
        // Flags are applied to the full model only after deactivateAllNodes has cleared it. Each
        // entry's flag goes to its node and to every ancestor, so a shared ancestor receives the
        // flags of several entries in list order.
        for (Enumeration nodes = _activeTreeNodes.elements(); nodes.
             hasMoreElements(); )
        {

            // Obtain the information for the next node to activate.
            TreeNode treeNode = (TreeNode)nodes.nextElement();
            // A flag list shorter than the node list throws NoSuchElementException here.
            int flag = ( (Integer)flags.nextElement()).intValue();

            // Activate this node, and all of its ancestors in the tree.
            while (treeNode != null)
            {
                // Ancestors that are not library nodes are skipped, but the walk continues to the
                // root.
                if (treeNode instanceof OctLibraryTreeNode)
                {
                    OctLibraryTreeNode libraryTreeNode =
                        (OctLibraryTreeNode)treeNode;
                    libraryTreeNode.setActiveResourceFlag(flag);
                }
                treeNode = treeNode.getParent();
            }
        }

        // Copy over the active part of the tree.
        TreeNode root = (TreeNode)fullLibraryTreeModel.getRoot();

        // With no active entries, copyActivePartOfTree returns null and the view shows an empty
        // tree. This is what an empty selection or a null link produces.
        DefaultTreeModel prunedModel =
            new DefaultTreeModel(copyActivePartOfTree(root));
        this.setModel(prunedModel);

        // Our pruned tree needs to show all active resources
        this.expandAllRows();

        // JTree replaces a null selection model with an empty one that accepts no selection. Until
        // refreshLibraryTree installs a real model again, the resource view cannot be selected,
        // and getSelectedLibraryTreeNode returns null.
        this.setSelectionModel(null);
    }

    /**
     * Mark an algorithm node as active
     *
     * @param _algNode alg node
     * @param _activeTreeNodes active tree nodes
     * @param _activeTreeFlags active tree flags
     * @param _activeFlag active flag
     */
    public void activateAlgorithmNode(OctAlgorithmNode _algNode,
                                      Vector _activeTreeNodes,
                                      Vector _activeTreeFlags,
                                      int _activeFlag)
    {

        // Locate the algorithm tree node corresponding to this
        // algorithm node.  Mark if it's found.
        TreeNode treeNode = findAlgorithmTreeNode(
            _algNode.getAlgorithmClass(), _algNode.getAlgorithmFactoryChannel());

        // An algorithm with no matching tree node adds nothing, and both vectors stay the same
        // length.
        if (treeNode != null)
        {
            _activeTreeNodes.add(treeNode);
            _activeTreeFlags.add(new Integer(_activeFlag));
        }
    }

    /**
     * Mark as active all resources associated with a port.
     *
     * @param _port port
     * @param _activeTreeNodes active tree nodes
     * @param _activeTreeFlags active tree flags
     */
    public void activatePort(OctPort _port, Vector _activeTreeNodes,
                             Vector _activeTreeFlags)
    {
        // Exit if no port is specified.
        if (_port == null)
        {
            return;
        }

        // Use the real port instead of a dock port.
        OctPort realPort;
        try
        {
            // A dock port stands for another port. The lookup runs on the real one, and a failure
            // reports the error and marks nothing for this port.
            realPort = _port.getRealPort();
        }
        catch (OctException oe)
        {
            reportException(oe);
            return;
        }

        // Mark as active all of the resources associated with this port.
        // For nodes, we just mark the node itself.  For sensor nodes, we
        // mark all of the variable nodes.
        if (realPort == null)
        {
            // The usage flag below is read from the direction of _port as given, not from
            // realPort. A dock port therefore keeps its own direction.
            return;
        }

        // Obtain the node to which this port belongs.
        OctNode node = realPort.getNode();

        // Indicate how the resource is used, based on the direction of the
        // port we were given.
        int activeFlag = (_port.getDirection() == OctPort.OUTPUT) ? OctLibraryTreeNode.OUTPUT : OctLibraryTreeNode.INPUT;

        // Make this node active.
        if (node instanceof OctAlgorithmNode)
        {

            // Indicate that this node's algorithm resource is used.
            OctAlgorithmNode algNode = (OctAlgorithmNode)node;
            activateAlgorithmNode(
                algNode, _activeTreeNodes, _activeTreeFlags, activeFlag);
        }
        else if (node instanceof OctSensorNode)
        {

            // Indicate that this sensor's variable nodes are used.
            Vector variables;
            try
            {
                // Only a sensor's variables are read from the real port. An algorithm is matched
                // by its class and factory channel.
                variables = realPort.getVariables();
            }
            catch (OctException oe)
            {
                reportException(oe);
                return;
            }

            activateVariables(variables,
                              _activeTreeNodes,
                              _activeTreeFlags,
                              activeFlag);
        }
    }

    /**
     * Mark as active all resources connected to the opposite port
     * on this node.
     *
     * @param _node the node
     * @param _activeTreeNodes active tree nodes
     * @param _activeTreeFlags active tree flags
     */
    public void activateOppositePortNodes(OctNode _node, Vector _activeTreeNodes,
                                          Vector _activeTreeFlags)
    {

        // Visit every port on the input node
        for (Enumeration e = _node.getPorts(); e.hasMoreElements(); )
        {

            // Obtain the port.
            OctPort port = (OctPort)e.nextElement();

            // Obtain the link.
            OctLink link = port.getLink();
            if (link == null)
            {
                // An unlinked port has no opposite side. A null opposite port is ignored by
                // activatePort.
                continue;
            }

            // Obtain the opposite port
            port = link.getOppositePort(port);

            // Mark as active all resources associated with the
            // oppoiste port.
            activatePort(port, _activeTreeNodes, _activeTreeFlags);
        }
    }

    /**
     * Mark a set of variable nodes as active
     *
     * @param _variables
     * @param _activeTreeNodes
     * @param _activeTreeFlags
     * @param _activeFlag
     */
    public void activateVariables(Vector _variables, Vector _activeTreeNodes,
                                  Vector _activeTreeFlags, int _activeFlag)
    {

        // Visit each variable node
        for (Enumeration e = _variables.elements(); e.hasMoreElements(); )
        {

            // Indicate that this variable node is used.
            OctVariable var = (OctVariable)e.nextElement();
            String dataChannel;
            try
            {
                dataChannel = var.getDataChannel();
            }
            catch (OctException oe)
            {
                reportException(oe);
                // A failing variable ends the loop. Entries recorded for earlier variables stay in
                // the vectors.
                return;
            }
            TreeNode treeNode = findLibraryTreeNode(dataChannel);

            // Variables whose data channel has no tree node add nothing.
            if (treeNode != null)
            {
                _activeTreeNodes.add(treeNode);
                _activeTreeFlags.add(new Integer(_activeFlag));
            }
        }
    }

    /**
     * Look for a particular library tree node in the library tree.
     * @param _longName the long name of the node, Ex: h:/testedit/server.rmap
     * @return The tree node found, or null if one couldn't be found.
     */
    public OctLibraryTreeNode findLibraryTreeNode(String _longName)
    {
        TreeModel model = this.getModel();
        // This searches whichever model is installed, either the full tree or the pruned copy.
        return findLibraryTreeNode(_longName, model, model.getRoot());
    }

    /**
     * Look for a particular library tree node in the library tree.
     * @param _longName the long name of the node, Ex: h:/testedit/server.rmap
     * @param _model the tree model
     * @param _treeNode the tree node
     * @return The tree node found, or null if one couldn't be found.
     */
    public OctLibraryTreeNode findLibraryTreeNode(String _longName,
                                                  TreeModel _model,
                                                  Object _treeNode)
    {

        // If nothing is passed in, there's no more recursion.
        if (_treeNode == null)
        {
            return null;
        }

        // Check to see if this node matches up.
        if (_treeNode instanceof OctLibraryTreeNode)
        {
            OctLibraryTreeNode libraryTreeNode =
                (OctLibraryTreeNode)_treeNode;
            // Exact, case-sensitive match on the full node name. The first match in depth-first
            // pre-order wins.
            if (libraryTreeNode.getFullNodeName().equals(_longName))
            {
                return libraryTreeNode;
            }
        }

        // Not found yet, recurse.
        int childCount = _model.getChildCount(_treeNode);
        for (int i = 0; i < childCount; i++)
        {
            OctLibraryTreeNode libraryTreeNode =
                findLibraryTreeNode(_longName, _model, _model.getChild(
                _treeNode, i));
            if (libraryTreeNode != null)
            {
                return libraryTreeNode;
            }
        }

        return null;
    }

//----------------------------------------------------------------------
// findAlgorithmTreeNode
//----------------------------------------------------------------------
    /**
     * Look for a particular algorithm tree node.
     *
     * @param _algClass the algorithm class
     * @param _algChannel the name of container of this alg class.
     * @return The tree node found, or null if one couldn't be found.
     */
    public OctAlgorithmTreeNode findAlgorithmTreeNode(String _algClass, String _algChannel)
    {
        TreeModel model = this.getModel();
        return findAlgorithmTreeNode(_algClass, _algChannel, model, model.getRoot());
    }
//----------------------------------------------------------------------
// findAlgorithmTreeNode
//----------------------------------------------------------------------

    /**
     * Look for a particular algorithm tree node
     *
     * @param _algClass the algorithm class
     * @param _algChannel the name of container of this alg class.
     * @param _model the tree model
     * @param _treeNode the tree node
     * @return The tree node found, or null if one couldn't be found.
     */
    public OctAlgorithmTreeNode findAlgorithmTreeNode(String _algClass,
                                                      String _algChannel,
                                                      TreeModel _model,
                                                      Object _treeNode)
    {

        // If nothing is passed in, there's no more recursion.
        if (_treeNode == null || _algClass == null || _algChannel == null)
        {
            // A null class or channel matches nothing.
            return null;
        }

        // Check to see if this node matches up.
        if (_treeNode instanceof OctAlgorithmTreeNode)
        {
            OctAlgorithmTreeNode algorithmTreeNode =
                (OctAlgorithmTreeNode)_treeNode;
            // Both the algorithm class and the factory channel must match exactly. The first hit
            // in depth-first pre-order wins.
            if (algorithmTreeNode.getAlgorithmClass().equals(_algClass) &&
                algorithmTreeNode.getAlgorithmFactoryChannel().equals(_algChannel))
            {
                return algorithmTreeNode;
            }
        }

        // Not found yet, recurse.
        int childCount = _model.getChildCount(_treeNode);
        for (int i = 0; i < childCount; i++)
        {
            OctAlgorithmTreeNode algorithmTreeNode =
                findAlgorithmTreeNode(_algClass, _algChannel, _model, _model.getChild(_treeNode, i));
            if (algorithmTreeNode != null)
            {
                return algorithmTreeNode;
            }
        }
        return null;
    }

    /**
     * Copy not only the selected resources from the full library tree, but
     * also the parents of those nodes (and, recursively, their parents).
     * Only include subnodes of nodes that have active resources in them.
     *
     * @param _node the tree node
     * @return A new copy of the active part of this tree as a DefaultMutableTreeNode.
     *                 Returns null if there's no active part of this branch.
     */
    public DefaultMutableTreeNode copyActivePartOfTree(TreeNode _node)
    {
        // If this is a dead branch, skip it.
        if (!isActiveBranch(_node))
        {
            // Null tells the caller to leave this branch out of the copy.
            return null;
        }

        // Copy this node (including its data)...
        DefaultMutableTreeNode nodeCopy;
        if (_node instanceof OctLibraryTreeNode)
        {
            OctLibraryTreeNode libraryNode = (OctLibraryTreeNode)_node;
            // A library node copies itself so that its own data survives into the pruned tree. A
            // plain node keeps only its user object, and any other TreeNode becomes an empty
            // placeholder.
            nodeCopy = libraryNode.createCopyOfSelf();
        }
        else if (_node instanceof DefaultMutableTreeNode)
        {
            nodeCopy = new DefaultMutableTreeNode( ( (DefaultMutableTreeNode)
                _node).
                getUserObject());
        }
        else
        {
            // the _node can be neither a library node or mutable node
            nodeCopy = new DefaultMutableTreeNode();
        }

        // ..., and its active children.
        int childCount = _node.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            DefaultMutableTreeNode childCopy =
                copyActivePartOfTree(_node.getChildAt(i));
            if (childCopy != null)
            {
                nodeCopy.add(childCopy);
            }
        }
        return nodeCopy;
    }

    /**
     * Check to see if any part of this branch has an active resource that
     * we care about.
     *
     * @param _node the tree node
     * @return True if this branch has an active resource that we care about.
     */
    protected boolean isActiveBranch(TreeNode _node)
    {
        // If this node is active,
        if (_node instanceof OctLibraryTreeNode)
        {
            OctLibraryTreeNode libraryNode = (OctLibraryTreeNode)_node;
            // An active node keeps its whole branch.
            if (libraryNode.isActiveResource())
            {
                return true;
            }
        }

        // Check to see whether there's an active child branch.
        int childCount = _node.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            // Get our Nth children...
            TreeNode childNode = _node.getChildAt(i);

            // If that branch is active, we are active.
            if (isActiveBranch(childNode))
            {
                return true;
            }
        }

        // The branch is not active.
        return false;
    }

    /**
     * Set the activation flag of all nodes in the tree to the
     * specified value.
     *
     * @param _model the tree model
     * @param _treeNode
     * @param _activeFlag
     */
    public void setActivateAllNodes(TreeModel _model, Object _treeNode, int
                                    _activeFlag)
    {

        // If nothing is passed in, there's no more recursion.
        if (_treeNode == null)
        {
            return;
        }

        // Update the specified node, if it's a library tree node.
        if (_treeNode instanceof OctLibraryTreeNode)
        {
            OctLibraryTreeNode libraryTreeNode =
                (OctLibraryTreeNode)_treeNode;
            // Nodes that are not library nodes carry no flag and are skipped, but their children
            // are still visited.
            libraryTreeNode.setActiveResourceFlag(_activeFlag);
        }

        // Recurse into the children.
        int childCount = _model.getChildCount(_treeNode);
        for (int i = 0; i < childCount; i++)
        {
            setActivateAllNodes(_model, _model.getChild(_treeNode, i), _activeFlag);
        }
    }

    /**
     * Deactivate all nodes in the tree by resetting their active resource flag.
     */
    public void deactivateAllNodes()
    {
        TreeModel model = this.getModel();
        // Clears only the installed model, so callers must set the full model first.
        setActivateAllNodes(model, model.getRoot(), OctLibraryTreeNode.INACTIVE);
    }

    /**
     * Specify the instance of the OctMdiFrame that this object is associated
     * with. Each OctLibraryTree needs to be associated with only one frame.
     *
     * @param _octMdiFrame The frame to associate this object with.
     */
    public void setOctMdiFrame(OctMdiFrame _octMdiFrame)
    {
        octMdiFrame = _octMdiFrame;
    }

    /**
     * Return the OctMdiFrame this tree is associated with.
     *
     * @return The OctMdiFrame this tree is associated with.
     */
    public OctMdiFrame getOctMdiFrame()
    {
        return octMdiFrame;
    }

    /////////////////// Member variables
    /**
     * Display mode for this library tree.
     */
    protected int displayOption = -1;

    /**
     * sink used for extracting channel and algorithm information
     */
    protected Sink sink = null;

    /**
     * show hidden channels in tree
     */
    protected boolean showHidden = false;

    /**
     * show sinks in the tree.
     */
    protected boolean showSinks = false;

    /**
     * Group sensors together under their server node.
     */
    protected boolean groupSensors = true;

    /**
     * Group algorithms together under their server node.
     */
    protected boolean groupAlgorithms = true;

    /**
     * Group servers together under a servers node.
     */
    protected boolean groupServers = false;

    /**
     * Whether to display the "AlgorithmFactory" part of the algorithm tree.
     */
    protected boolean showAlgorithmFactoryNode = true;

    protected boolean runDemo;

}
