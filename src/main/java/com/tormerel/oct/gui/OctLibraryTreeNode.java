package com.tormerel.oct.gui;

import com.tormerel.oct.elements.OctNode;
import com.tormerel.oct.elements.OctPort;
import com.tormerel.oct.elements.OctVariable;
import com.rbnb.sapi.ChannelTree;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

///////////////////////////////////////////////////////////////////////////
//////////////////////////// OctLibraryTreeNode ////////////////////////////
/////////////////////////////////////////////////////////////////////////

/**<code>OctLibraryTreeNode</code> implements a tree node, which is displayed
 * in the <code>OctLibraryTree</code>.
 *  
 * <code>OctLibraryTreeNode</code> is the abstract base class for all nodes
 * displayed in the library.
 * 
 * @see OctLibraryTree
 * 
 */
public abstract class OctLibraryTreeNode extends DefaultMutableTreeNode
{
    /** Basic tree node constructor, which is called by all its extended classes.
     * Calls <code>initializeData()</code> to initialize the tree node and its 
     * attributes.
     * 
     * @param _tree OctLibraryTree associated with node.
     * @param _node <code>ChannelTree.Node</code> associated with the node.  Provides 
     * access to the node's attributes from the SAPI methods associated with the 
     * node.
     * @param _imageIconName icon description string (e.g., "Images/folder.gif")
     * @param _font font used for display (e.g., "null")
     * @param _isAddableElementFlag flag indicating if object is an addable element.
     * @see ChannelTree.Node
     */
    public OctLibraryTreeNode(OctLibraryTree _tree, ChannelTree.Node _node
      , String _imageIconName
      , Font _font
      , boolean _isAddableElementFlag)
    {
        // The ChannelTree.Node becomes the user object. The displayed text still comes from
        // toString, which returns nodeName.
        super(_node);
        
        // initialize the tree node and it's attributes
        initializeData(_tree,_node.getName(),_node.getFullName(),_imageIconName,_font,_isAddableElementFlag);
    }
    
    /** Basic tree node constructor, which is called by all its extended classes.
     * Calls initializes the tree node and its attributes.
     * 
     * @param _tree OctLibraryTree associated with node.
     * @param _nodeName tree node name (e.g., "engineModels")
     * @param _imageIconName icon description string (e.g., "Images/folder.gif")
     * @param _font font used for display (e.g., "null")
     * @param _isAddableElementFlag flag indicating if object is an addable element.
     */
    public OctLibraryTreeNode(OctLibraryTree _tree, String _nodeName
      , String _imageIconName
      , Font _font
      , boolean _isAddableElementFlag)
    {
        super(_nodeName);
        
        // initialize the tree node and it's attributes
        initializeData(_tree,_nodeName,_nodeName,_imageIconName,_font,_isAddableElementFlag);
    }
    
    /** Creates and returns a copy of the current object.
     * The state of the current object, to the extent possible, is 
     * copied in the duplicated object.
     * 
     * @return Copy of object.
     */
    public OctLibraryTreeNode createCopyOfSelf() {
    	// Only the active resource flag is added to what copySelf produces. Other state has to be
    	// copied by the subclass.
    	OctLibraryTreeNode copiedNode = copySelf();
        copiedNode.setActiveResourceFlag(activeResourceFlag);
        return copiedNode;
    }
    
    /** Each class derived from <code>OctLibraryTreeNode</code>
     *  must implement a <code>copySelf()</code> method which
     *  returns a copy of the current object.
     * 
     * @return A copy of the current object.
     */
    protected abstract OctLibraryTreeNode copySelf();
    
    /** Initialize the tree node along with its data attributes.  
     * 
     * @param _tree <code>OctLibraryTree</code> object in which the tree 
     * node is to be installed.
     * @param _nodeName tree node name
     * @param _fullNodeName fully-qualified tree node name
     * @param _imageIconName description of graphic icon (e.g., 
     * "Images/folder_open.gif")
     * @param _font font used for display (e.g., "null")
     * @param _isAddableElementFlag addable element flag (e.g., "false"); ignored
     * when the tree displays resource usage
     */
    protected void initializeData(OctLibraryTree _tree, String _nodeName, String _fullNodeName, String _imageIconName, Font _font, boolean _isAddableElementFlag)
    {
        // tree to display this node
        octLibraryTree = _tree;
        
        // node name
        nodeName = _nodeName;
        
        // full node name, which includes node, server, and RBNB hierarchy
        fullNodeName = _fullNodeName;
        
        // icon used to display the node in the tree
        imageIcon = new ImageIcon(getClass().getResource(_imageIconName));

        font = _font;
        
        // In the resource usage view no node is addable. As a result no drag cursor is built and
        // addVariables adds nothing.
        if(_tree.getDisplayOption() == OctLibraryBox.RESOURCE_USAGE)
            _isAddableElementFlag = false;

        isAddableElementFlag = _isAddableElementFlag;
        
        // determine the mouse cursor based upon the selected icon
        updateCursorIcon();
    }
    
    /** Update the cursor based upon the selected icon.
     */
    protected void updateCursorIcon()
    {
        // The cursor stays null unless the node is addable and has an icon. The hotspot is the
        // icon's top-left corner.
        if(isAddableElement() && imageIcon != null) {
            Point point = new Point(0,0);
            cursor = Toolkit.getDefaultToolkit().createCustomCursor(imageIcon.getImage(),point,nodeName);
        }
    }
    
    /** Add the variables of the channel nodes below this tree node to the 
     * given <code>OctNode</code> object.
     * 
     *  If the tree node is not an addable element, no action is performed.
     * 
     *  If the tree node is a <code>Source</code> element, the subsequent
     *  variables are added as sources.
     * 
     *  If the tree node is a <code>Sink</code> element, the subsequent
     *  variables are added as sinks.
     * 
     * @param _node OctNode object to which variables are appended.
     * 
     * @param _view OctView object 
     * 
     * @throws java.lang.Exception
     */
    public void addVariables(OctNode _node, OctView _view) throws Exception {
        if(!isAddableElement()) {
            return;
        }

        boolean isLocal = true;
        int direction;
        // Sink is checked first, so a node reporting both kinds adds inputs. Sink channels become
        // input ports and source channels output ports; anything else adds nothing.
        if(isSink()) {
            direction = OctPort.INPUT;
        }
        else if(isSource()) {
            direction = OctPort.OUTPUT;
        }
        else {
            return;
        }
        // The breadth-first walk covers this node and all descendants at any depth. Only channel
        // nodes become variables; folders are skipped.
        for (Enumeration e = breadthFirstEnumeration(); e.hasMoreElements() ;) {
            Object object = e.nextElement();
            if(object instanceof OctChannelTreeNode) {
                OctChannelTreeNode channelTreeNode = (OctChannelTreeNode) object;
                OctVariable variable = new OctVariable(channelTreeNode.getNodeName(),channelTreeNode.getFullNodeName(),_node,isLocal,-1);
                _node.addVariable(variable, direction);
            }
        }
    }

    /** Returns a flag indicating if the tree node is a sink element.
     *  Nodes that are defined as 'Sink' nodes override this method;
     *  the base class always returns <code>false</code>.
     * 
     * @return Flag (<code>false</code>) indicating node is not a 
     * 'Sink' node.
     */
    public boolean isSink() {
        return false;
    }
    
    /** Returns a flag indicating if the tree node is a source element.
     *  Nodes that are defined as 'Source' nodes override this method;
     *  the base class always returns <code>false</code>.
     * 
     * @return Flag (<code>false</code>) indicating node is not a 
     * 'Source' node.
     */
    public boolean isSource() {
        return false;
    }
    
    /** Returns a flag indicating if the parent tree node is a source element.
     *   
     * @return Flag (<code>true</code>) indicating node's parent is a 
     * 'Source' node.
     */
    public boolean parentIsSource() {
        TreeNode parentNode = getParent();
        // The instanceof test already rejects null. A parent that is not a library node counts as
        // not a source.
        if(parentNode != null && parentNode instanceof OctLibraryTreeNode) {
            return ((OctLibraryTreeNode) parentNode).isSource();
        }
        else {
            return false;
        }
    }
    
    /** Returns a flag indicating if the parent tree node is a Sink element.
     * 
     * @return Flag (<code>true</code>) indicating node's parent is a 
     * 'Sink' node.
     */
    public boolean parentIsSink() {
        TreeNode parentNode = getParent();
        if(parentNode != null && parentNode instanceof OctLibraryTreeNode) {
            return ((OctLibraryTreeNode) parentNode).isSink();
        }
        else {
            return false;
        }
    }
    
    /** Get the name representation of the tree node.
     * 
     * @return Tree node name (e.g., "example109")
     */
    public String toString() {
        return getNodeName();
    }
    
    /** Get the icon associated with the tree node.
     * 
     * @return Image icon associated with the tree node.
     */
    public ImageIcon getIcon() {
        return imageIcon;
    }
    
    /** Get the font associated with the tree node.
     * 
     * @return Font associated with the tree node.
     */
    public Font getFont() {
        return font;
    }
    
    /** Get the mouse cursor associated with the tree node.  Specific mouse
     * cursors are associated with corresponding icons.
     * 
     * @return Mouse cursor associated with the tree node.
     */
    public Cursor getCursor() {
        return cursor;
    }
    
    /** Get the tree node name.
     * @return Name of tree node.
     */
    public String getNodeName() {
        return nodeName;
    }
    
    /** Get the fully-qualified tree node name.
     * @return Full name of tree node.
     */
    public String getFullNodeName() {
        return fullNodeName;
    }
    
    /** Checks if node is an "addable element."
     * @return Flag indicating node is an addable element.
     */
    public boolean isAddableElement() {
        return isAddableElementFlag;
    }

    /**
     * The base class always shows its children. Subclasses can override this to hide them.
     */
    public boolean displayChildren() {
        return true;
    }
    
    /** Checks if node is an "active resource", i.e. its active resource
     * flag is not <code>INACTIVE</code>.
     * @return <code>true</code> if node is an active resource.
     */
    public boolean isActiveResource() {
        // INACTIVE is -1 and the active values start at PRIMARY (0), so any non-negative flag
        // counts as active.
        return activeResourceFlag >= PRIMARY;
    }
    
    /** Get the active resource flag.
     * @return Flag which indicates if node is an active resource.
     */
    public int getActiveResourceFlag() {
        return activeResourceFlag;
    }
    
    /** Set the active resource tree node to the specified flag.
    * 
    * @param _activeResourceFlag New active resource flag.
    */
    public void setActiveResourceFlag(int _activeResourceFlag) {
        activeResourceFlag = _activeResourceFlag;
    }
    
    /**
     * The flag values double as indices into activeColors. Any non-negative value above OUTPUT
     * would index past that array when the node is rendered as active.
     */
    protected int activeResourceFlag = INACTIVE;
    public static final int INACTIVE = -1;
    public static final int PRIMARY = 0;
    public static final int INPUT = 1;
    public static final int OUTPUT = 2;
    
    /**
     * These colours are in PRIMARY, INPUT, OUTPUT order, matching the flag values 0, 1 and 2.
     */
    public static final Color [] activeColors = {
		Color.yellow,
		 new Color(0,255,255),
		 new Color(128,255,128)
	};
    
	/**
	 * The tree this node belongs to, set in initializeData. Its display option decides whether the
	 * node is addable.
	 */
	OctLibraryTree octLibraryTree;
    
    // image icon associated with the node
    protected ImageIcon imageIcon;

    // font associated with the tree node
    protected Font font;

    // node name
    protected String nodeName;
    
    // fully-qualified node name, which includes node, server, and 
    // RBNB hierarchy
    protected String fullNodeName;
    
    // mouse cursor associated with the node
    protected Cursor cursor;

    // flag which indicates if a tree node is an "addable element"
    protected boolean isAddableElementFlag = false;

}
