package com.tormerel.oct.gui;

import com.tormerel.oct.dialogs.OctAlgorithmPropertiesDialog;
import com.tormerel.oct.dialogs.OctLinkVariableSelectionDialog;
import com.tormerel.oct.elements.OctAlgorithmNode;
import com.tormerel.oct.elements.OctChildPortNode;
import com.tormerel.oct.elements.OctCompositeNode;
import com.tormerel.oct.elements.OctDocument;
import com.tormerel.oct.elements.OctLink;
import com.tormerel.oct.elements.OctNode;
import com.tormerel.oct.elements.OctPort;
import com.tormerel.oct.elements.OctSensorNode;
import com.tormerel.oct.events.OctException;
import com.tormerel.oct.graphIcons.OctLinkIcon;
import com.tormerel.oct.graphIcons.OctNodeIcon;
import com.tormerel.oct.graphIcons.OctPortIcon;
import com.tormerel.oct.graphIcons.OctPortView;
import org.jgraph.graph.BasicMarqueeHandler;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.PortView;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

/**
 * Marquee handler for the graph. It handles the marquee selection and mouse
 * events, and overrides several methods in the default handler in order to
 * customize what you see when you drag over the graph.
 */
public class OctGraphMarqueeHandler extends BasicMarqueeHandler {

	protected Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);

	protected Cursor moveCursor = new Cursor(Cursor.MOVE_CURSOR);

	// The construtor
	public OctGraphMarqueeHandler(OctGraph _graph) {
		graph = _graph;
	}

	/**
	 * Looks up the first cell at the specified location (as an object) or
	 * returns null.
	 * 
	 * @param _point
	 *            the point where the cell is located.
	 * 
	 * @return the cell at the specified location or null if it doesn't exist.
	 */
	public Object getCellAt(Point _point) {
		Point loc = (Point) graph.fromScreen(_point);
		return graph.getFirstCellForLocation(loc.x, loc.y);
	}

	/**
	 * Looks up the first node at the specified location (as an object) or
	 * returns null.
	 * 
	 * @param _point
	 *            the point where the node is located.
	 * 
	 * @return the node at the specified location or null if it doesn't exist.
	 */
	public OctNode getNodeAt(Point _point) {
		Object node = getCellAt(_point);
		if (node != null && node instanceof OctNodeIcon) {
			return ((OctNodeIcon) node).getNode();
		} else {
			return null;
		}
	}

	/**
	 * Looks up the first link at the specified location (as an object) or
	 * returns null.
	 * 
	 * @param _point
	 *            the point where the link is located.
	 * 
	 * @return the link at the specified location or null if it doesn't exist.
	 */
	public OctLink getLinkAt(Point _point) {
		Object cell = getCellAt(_point);
		if (cell != null && cell instanceof OctLinkIcon) {
			return ((OctLinkIcon) cell).getLink();
		} else {
			return null;
		}
	}

	/**
	 * Looks up the port of the first port view at the specified location or
	 * returns null.
	 * 
	 * @param _point
	 *            the point where the port is located.
	 * 
	 * @return the port at the specified location or null if it doesn't
	 *         exist.
	 */
	public OctPort getPortAt(Point _point) {
		OctPortView pv = getPortViewAt(_point);
		if (pv != null) {
			return pv.getPort();
		}

		return null;
	}

	/**
	 * Looks up the first port view at the specified location (as an object) or
	 * returns null.
	 * 
	 * @param point
	 *            the point where the port view is located.
	 * 
	 * @return the port view at the specified location or null if it doesn't
	 *         exist.
	 */
	public OctPortView getPortViewAt(Point point) {
		Point tmp = (Point) graph.fromScreen(new Point(point));
		PortView pv = graph.getPortViewAt(tmp.x, tmp.y);
		if (pv instanceof OctPortView) {
			return (OctPortView) pv;
		}

		return null;
	}

	/**
	 * Select a node
	 * 
	 * @param _node
	 *            the node
	 */
	public void selectNode(OctNode _node) {
		selectedNode = _node;
		selectedLink = null;
		selectedPort = null;
		graph.getGraphView().getOctMdiFrame().selectNode(selectedNode);
		if (selectedNode == null) {
			graph.clearSelection();
		}
	}

	/**
	 * Select a link
	 * 
	 * @param _link
	 *            the link
	 */
	public void selectLink(OctLink _link) {
		selectedNode = null;
		selectedLink = _link;
		selectedPort = null;
		graph.getGraphView().getOctMdiFrame().selectLink(selectedLink);
	}

	/**
	 * Select a port
	 * 
	 * @param _port
	 *            the port
	 */
	public void selectPort(OctPort _port) {
		selectedNode = null;
		selectedLink = null;
		selectedPort = _port;
		graph.getGraphView().getOctMdiFrame().selectPort(selectedPort);
	}

	/**
	 * Create a node at the specified location. The
	 * {@link com.tormerel.oct.gui.OctLibraryTreeNode} selected in the
	 * {@link com.tormerel.oct.gui.OctLibraryTree} is used to create the node. May
	 * return null if no node is selected.
	 * 
	 * @param _x
	 *            the x location of the node center
	 * @param _y
	 *            the y location of the node center
	 * @param _width
	 *            the width of the node, or a negative value for the default
	 * @param _height
	 *            the height of the node, or a negative value for the default
	 * @param _dummyName
	 *            a non-null _dummyName implies that the node is a dummy: without
	 *            a library selection an empty composite node with this name is
	 *            created, and input and output ports are always added.
	 * @param createCompositeNode
	 *            whether to make a composite node.
	 */
	public OctNode createNode(int _x, int _y, int _width, int _height,
			String _dummyName, boolean createCompositeNode) {
		final boolean demoMode = _dummyName != null;
		OctGraphView graphView = graph.getGraphView();
		OctDocument octDocument = graphView.getOctDocument();

		OctNode node;
		OctLibraryTreeNode selectedLibraryTreeNode = graphView
				.getSelectedLibraryTreeNode();
		// a group is always a composite node, whatever the library selection
		if (createCompositeNode)
			selectedLibraryTreeNode = null;

		// Create the node of the appropriate type
		if (selectedLibraryTreeNode == null && !createCompositeNode) {
			if (!demoMode)
				return null;
			else
				// empty composite node
				node = new OctCompositeNode(_dummyName);
		} else {

			// ensure unique node name
			String nodeName = createCompositeNode ? "Subsystem"
					: selectedLibraryTreeNode.getNodeName();
			nodeName = octDocument.ensureUnique(nodeName);
			if (selectedLibraryTreeNode instanceof OctSomeChannelsTreeNode)
				node = new OctSensorNode(nodeName);
			else if (selectedLibraryTreeNode instanceof OctAlgorithmTreeNode) {
				OctAlgorithmTreeNode algNode = (OctAlgorithmTreeNode) selectedLibraryTreeNode;
				String pathName = algNode.getPathName();
				String algorithmClass = algNode.getAlgorithmClass();
				String algorithmFactoryChannel = algNode
						.getAlgorithmFactoryChannel();
				Hashtable properties = algNode.getProperties();
				Hashtable propertiesInfo = algNode.getPropertiesInfo();
				node = new OctAlgorithmNode(nodeName, pathName, algorithmClass,
						algorithmFactoryChannel, properties, propertiesInfo,
						octDocument.getSubscriptionStart());
			} else if (createCompositeNode
					|| selectedLibraryTreeNode instanceof OctCompositeTreeNode)
				node = new OctCompositeNode(nodeName);
			else
				return null;

			if (selectedLibraryTreeNode != null) {
				try {
					selectedLibraryTreeNode.addVariables(node, graphView);
				} catch (Exception e) {
					graphView.reportException(e);
				}
			}

			// if node is Algorithm Node, fill input channels with NULL by
			// default
			if (node instanceof OctAlgorithmNode)
				try {
					((OctAlgorithmNode) node).setInputChannelsToNULL();
				} catch (Exception e) {
					graphView.reportException(e);
				}
		}

		// Add the node to the document as a child of the view node
		OctCompositeNode viewNode = graphView.getViewNode();
		if (viewNode != null)
			octDocument.addChildNode(node, viewNode);
		else
			octDocument.addTopLevelNode(node);

		// Get the node icon, the node will draw itself
		OctNodeIcon nodeIcon = node.getNodeIcon();

		// Set the node image, if null the node will draw itself
		if (selectedLibraryTreeNode != null) {
			nodeIcon.setImageIcon(selectedLibraryTreeNode.getIcon());
		}

		// Update the node bounds from the given params or the default
		Rectangle bounds = nodeIcon.getBounds();
		if (_height < 0) {
			_height = bounds.height;
		}

		if (_width < 0) {
			_width = bounds.width;
		}

		// Center the node over x and y
		nodeIcon.setBounds(new Rectangle(_x - (_width / 2), _y - (_height / 2),
				_width, _height));

		// Ensure the image icon parameter knows the correct size
		if (selectedLibraryTreeNode instanceof OctAlgorithmTreeNode
				&& nodeIcon.getImageIcon() != null) {
			nodeIcon.scaleBoundsToImageIcon();
		}

		// unless a subsystem is being created, add input and output ports when
		// variables exist, the node is composite, or in demo mode
		final OctCompositeNode compositeNode = createCompositeNode ? null
				: (node instanceof OctCompositeNode ? (OctCompositeNode) node
						: null);
		if (!createCompositeNode)
			try {
				if (demoMode || node.getVariableCount(OctPort.INPUT) > 0
						|| compositeNode != null)
					node.addInputPort("");
				if (demoMode || node.getVariableCount(OctPort.OUTPUT) > 0
						|| compositeNode != null)
					node.addOutputPort("");
			} catch (OctException _e) {
				octDocument.reportException(_e);
			}

		// The node was added so deselect the Library Tree node
		graphView.getOctMdiFrame().getLibraryTree().clearSelection();

		graph.setCursor(null);

		// show the view
		if (!demoMode && !createCompositeNode && compositeNode != null)
			graphView.getOctMdiFrame().createOctGraphInternalFrame(
					compositeNode, true);

		return node;
	}

	/**
	 * Create a link between the two ports and optionally display the link
	 * variable selection dialog.
	 * 
	 * @param _sourcePort
	 *            the link source port
	 * @param _sinkPort
	 *            the link sink port
	 * @param _name
	 *            the name of the link
	 * @param _runLinkVariableSelectionDialog
	 *            true to show the link variable selection dialog, otherwise the
	 *            dialog is not shown.
	 */
	public OctLink createLink(OctPort _sourcePort, OctPort _sinkPort, String _name,
			boolean _runLinkVariableSelectionDialog) {
		// Create the link in the document
		OctLink link = graph.getGraphView().getOctDocument().connectPorts(_name,
				_sourcePort, _sinkPort);

		// Connect the link icon to the source and sink port icons.
		ConnectionSet connectionSet = new ConnectionSet();
		final OctLinkIcon edge = link.getLinkIcon();
		connectionSet.connect(edge, _sourcePort.getPortIcon(),
				_sinkPort.getPortIcon());

		Object[] cells = new Object[1];
		cells[0] = edge;
		graph.getModel().insert(cells, null, connectionSet, null, null);

		if (_runLinkVariableSelectionDialog) {
			try {
				runLinkVariableSelectionDialog(link);
			} catch (OctException _e) {
				graph.getGraphView().reportException(_e);
			}
		}

		return link;
	}

	/**
	 * Return true marquee selection is forced by the event. This method is
	 * called before either mousePressed or mouseDragged, when a drag could also
	 * be used to move or clone elements.
	 * 
	 * @param _evt
	 *            the mouse event.
	 * 
	 * @return true if marquee selection is forced.
	 */
	public boolean isForceMarqueeEvent(MouseEvent _evt) {
		// Get node under cursor, cursor must be on top of an node
		// before a marquee selection can occur
		Point evtPoint = _evt.getPoint();
		selectNode(getNodeAt(evtPoint));
		if (selectedNode == null) {
			selectLink(getLinkAt(evtPoint));
		}
		if (selectedNode == null && selectedLink == null) {
			selectPort(getPortAt(evtPoint));
		}

		// Clear the library tree selection when an element was hit or on a
		// right or middle click
		if (selectedNode != null || selectedLink != null
				|| selectedPort != null
				|| SwingUtilities.isRightMouseButton(_evt)
				|| SwingUtilities.isMiddleMouseButton(_evt)) {
			graph.getGraphView().getOctMdiFrame().getLibraryTree().clearSelection();
		}

		if (SwingUtilities.isRightMouseButton(_evt)) {
			if ((selectedNode != null && !(selectedNode instanceof OctChildPortNode))
					|| (selectedPort != null && selectedPort.getParentPort() == null) || selectedLink != null) {
				return true;
			}
		}

		if (_evt.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(_evt)) {
			if (selectedNode != null || selectedLink != null) {
				return true;
			}
		}

		if (SwingUtilities.isLeftMouseButton(_evt) && graph.isPortsVisible()) {
			startPort = getPortViewAt(_evt.getPoint());
			if (startPort != null && startPort.getPort().getLink() != null) {
				dragPort = startPort;
				startPort = null;
			}
			if (startPort != null || dragPort != null) {
				return true;
			}
		}

		return super.isForceMarqueeEvent(_evt);
	}

	/**
	 * Invoked when a mouse button is pressed on the graph. Shows the popup
	 * menu on a right click, creates a node on a left click over empty space,
	 * starts a link or a port drag on a port, and opens the matching dialog or
	 * view on a double click.
	 * 
	 * @param _evt
	 *            the mouse event.
	 */
	public void mousePressed(MouseEvent _evt) {
		if (_evt == null || _evt.isConsumed()) {
			super.mousePressed(_evt);

			return;
		}

		if (SwingUtilities.isRightMouseButton(_evt)) {
			JPopupMenu menu = createPopupMenu(_evt.getPoint());
			if (menu != null) {
				menu.show(graph, _evt.getX(), _evt.getY());
			}

			return;
		} else if (SwingUtilities.isLeftMouseButton(_evt) && selectedNode == null
				&& selectedLink == null && selectedPort == null) {
			// If the first cell at the event location does not exist then we
			// probably want to create a new node.
			Point snapPt = (Point) graph.snap(_evt.getPoint());
			createNode(snapPt.x, snapPt.y, -1, -1, null, false);
			_evt.consume();

			return;
		} else if (SwingUtilities.isLeftMouseButton(_evt) && graph.isPortsVisible() && startPort != null) {
			// We must always store the start point in the screen coordinate
			// system.
			startPoint = (Point) graph.toScreen(startPort.getLocation(null));
			_evt.consume();

			return;
		} else if (SwingUtilities.isLeftMouseButton(_evt) && graph.isPortsVisible() && dragPort != null) {
			// We must always store the start point in the screen coordinate
			// system.
			startPoint = (Point) graph.toScreen(dragPort.getLocation(null));
			_evt.consume();

			return;
		} else if (_evt.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(_evt)) {
			if (selectedNode != null || selectedLink != null) {
				if (selectedLink != null) {
					try {
						runLinkVariableSelectionDialog(selectedLink);
					} catch (OctException e) {
						graph.getGraphView().reportException(e);
					}
				} else if (selectedNode instanceof OctAlgorithmNode) {
					try {
						runAlgorithmPropertiesDialog((OctAlgorithmNode) selectedNode);
					} catch (OctException e) {
						graph.getGraphView().reportException(e);
					}
				} else if (selectedNode instanceof OctCompositeNode) {
					graph.getGraphView().getOctMdiFrame()
							.createOctGraphInternalFrame((OctCompositeNode) selectedNode, true);
				}
				_evt.consume();

				return;
			}
		}

		super.mousePressed(_evt);
	}

	/**
	 * Invoked when a mouse button is pressed on a component and then dragged.
	 * Mouse drag events will continue to be delivered to the component where
	 * the first originated until the mouse button is released (regardless of
	 * whether the mouse position is within the bounds of the component).
	 * Due to platform-dependent Drag&Drop implementations, mouseDragged events
	 * may not be delivered during a native Drag&Drop operation.
	 * 
	 * @param _evt
	 *            the mouse event.
	 */
	public void mouseDragged(MouseEvent _evt) {
		if (startPoint != null && startPort != null && !_evt.isConsumed()) {
			// When the graph cell size is small the port views may not be found
			// when drawing a connection. In any case, you may want to draw the
			// connection to a normal point rather than a port view and this
			// check should be made first.
			Graphics g = graph.getGraphics();

			// Erase the old line at the start point.
			paintConnector(Color.black, graph.getBackground(), g);

			currentPort = getPortViewAt(_evt.getPoint());
			if (currentPort != null) {
				currentPoint = (Point) graph.toScreen(currentPort.getLocation(null));
			} else {
				// Snap the new point.
				currentPoint = (Point) graph.snap(_evt.getPoint());
			}

			// Draw the new line.
			paintConnector(graph.getBackground(), Color.black, g);
			g.dispose();

			_evt.consume();
		} else if (startPoint != null && dragPort != null
				&& dragPort.getPort().getLink() != null && !_evt.isConsumed()) {
			// Erase the old line at the start point.
			Graphics g = graph.getGraphics();
			paintDraggingConnector(Color.blue, graph.getBackground(), g);

			currentPoint = _evt.getPoint();
			OctPort port = dragPort.getPort();
			Rectangle nodeBounds = port.getNode().getNodeIcon().getBounds();
			int oldPosition = port.getPortIcon().getPosition();
			int newPosition = OctPortIcon.computeNewPosition(currentPoint, nodeBounds, oldPosition);

			if (newPosition == oldPosition) {
				currentPoint = startPoint;
			} else if (newPosition == OctPortIcon.TOP) {
				currentPoint = new Point(nodeBounds.x + (nodeBounds.width / 2), nodeBounds.y);
			} else if (newPosition == OctPortIcon.BOTTOM) {
				currentPoint = new Point(nodeBounds.x + (nodeBounds.width / 2), nodeBounds.y + nodeBounds.height);
			} else if (newPosition == OctPortIcon.LEFT) {
				currentPoint = new Point(nodeBounds.x, nodeBounds.y + (nodeBounds.height / 2));
			} else if (newPosition == OctPortIcon.RIGHT) {
				currentPoint = new Point(nodeBounds.x + nodeBounds.width, nodeBounds.y + (nodeBounds.height / 2));
			}

			paintDraggingConnector(graph.getBackground(), Color.blue, g);
			g.dispose();

			_evt.consume();
		}

		super.mouseDragged(_evt);
	}

	/**
	 * You may depend on having a mouseReleased to follow any previous
	 * mousePressed and mouseDragged calls, even when the drag is done outside
	 * the graph. As explained in the DefaultMouseAdapter adapter you should use
	 * MouseUp for popupTriggers, so we will never get this event for a
	 * popupTrigger. Again, however, the trigger may be invoked by MousePressed
	 * instead of MouseReleased (on the Macintosh, for instance).
	 * 
	 * @param _evt
	 *            the mouse event.
	 */
	public void mouseReleased(MouseEvent _evt) {
		if (_evt == null || _evt.isConsumed()) {
			graph.repaint();
		} else if (isValidLink()) {
			OctPort start = startPort.getPort();
			OctPort end = currentPort.getPort();
			OctPort sourcePort;
			OctPort sinkPort;
			if (start.getDirection() == OctPort.OUTPUT) {
				sourcePort = start;
				sinkPort = end;
			} else {
				sourcePort = end;
				sinkPort = start;
			}
			createLink(sourcePort, sinkPort, "", true);
			_evt.consume();
		} else if (dragPort != null) {
			Point pt = _evt.getPoint();
			OctPort port = dragPort.getPort();
			OctPortIcon portIcon = port.getPortIcon();
			Rectangle nodeBounds = port.getNode().getNodeIcon().getBounds();
			int oldPosition = portIcon.getPosition();
			int newPosition = OctPortIcon.computeNewPosition(pt, nodeBounds, oldPosition);
			if (oldPosition != newPosition) {
				portIcon.setPosition(newPosition);
			}
			graph.getGraphView().getOctDocument().postPortChangedEvent(port);

			_evt.consume();
		}

		currentPort = null;
		startPort = null;
		currentPoint = null;
		startPoint = null;
		dragPort = null;

		super.mouseReleased(_evt);
	}

	/**
	 * This takes care of managing the state of the cursor in graphing
	 * component: the cursor of the selected library tree node, a hand cursor
	 * over unlinked ports, and a move cursor over linked ports.
	 * 
	 * @param _evt
	 *            the mouse event.
	 */
	public void mouseMoved(MouseEvent _evt) {
		if (_evt == null || _evt.isConsumed()) {
			// Do nothing
		} else {
			// Handle the cursor when a new node is about to be created
			OctLibraryTreeNode selectedLibraryTreeNode = graph.getGraphView()
					.getSelectedLibraryTreeNode();
			if (selectedLibraryTreeNode != null) {
				graph.setCursor(selectedLibraryTreeNode.getCursor());
			} else {
				// Check for a port under the mouse
				OctPortView portView;
				OctPortView hoverPortView;

				if (graph.isPortsVisible()
						&& (portView = getPortViewAt(_evt.getPoint())) != null
						&& portView.getPort().getLink() == null) {
					graph.setCursor(handCursor);
					_evt.consume();
				} else if (graph.isPortsVisible()
						&& (hoverPortView = getPortViewAt(_evt.getPoint())) != null
						&& hoverPortView.getPort().getLink() != null) {
					graph.setCursor(moveCursor);
					_evt.consume();
				}
			}

			super.mouseMoved(_evt);
		}
	}

	// Member variables
	protected OctGraph graph;

	protected OctNode selectedNode;

	protected OctLink selectedLink;

	protected OctPort selectedPort;

	protected OctPortView startPort;

	protected OctPortView currentPort;

	protected Point startPoint;

	protected OctPortView dragPort;

	protected Point currentPoint;

	/**
	 * Draws the connector from the start point to the current point while a
	 * link is being created, and paints the port under the cursor when the
	 * link would be valid.
	 * 
	 * @param fg
	 *            the foreground color of overlay
	 * @param bg
	 *            the background color on overlay
	 * @param g
	 *            the graphics component
	 */
	protected void paintConnector(Color fg, Color bg, Graphics g) {
		// Use the graphics object to your liking.
		g.setColor(fg);
		g.setXORMode(bg);
		Graphics portGraphics = graph.getGraphics();
		paintPort(portGraphics);
		portGraphics.dispose();

		if (startPort != null && startPoint != null && currentPoint != null) {
			if (isValidLink()) {
				// Set the color on the XOR mode (doen't matter what we draw. It
				// XORs with black so it will be good!)
				g.setXORMode(Color.red);
			}

			// Draw a line from the port to the currentPoint.
			g.drawLine(startPoint.x, startPoint.y, currentPoint.x, currentPoint.y);
		}
	}

	/**
	 * Draws the line from the opposite port of the link to the current point
	 * while a linked port is being dragged.
	 * 
	 * @param fg
	 *            the foreground color of overlay
	 * @param bg
	 *            the background color on overlay
	 * @param g
	 *            the graphics component
	 */
	protected void paintDraggingConnector(Color fg, Color bg, Graphics g) {
		// Use the graphics object to your liking.
		g.setColor(fg);
		g.setXORMode(bg);
		if (dragPort != null && currentPoint != null) {
			OctPort port = dragPort.getPort();
			OctPort otherPort = port.getOppositePort();
			Rectangle bounds = otherPort.getNode().getNodeIcon().getBounds();
			// The port offset is given in thousandths of the node size
			Point offset = otherPort.getPortIcon().getOffset();
			final double u = OctGraphConstants.PERMILLE;
			double xOffset = offset.x / u;
			double yOffset = offset.y / u;
			int otherX = (int) (bounds.x + xOffset * bounds.width);
			int otherY = (int) (bounds.y + yOffset * bounds.height);
			// Draw a line from the port to the currentPoint.
			g.drawLine(otherX, otherY, currentPoint.x, currentPoint.y);
		}
	}

	/**
	 * Return true if there is a valid link between startPort and endPort.
	 * 
	 * @return true if there is a valid link between startPort and endPort.
	 */
	protected boolean isValidLink() {
		if (startPort == null || currentPort == null || startPort == currentPort
				|| startPort.getPort().getLink() != null
				|| currentPort.getPort().getLink() != null
				|| startPort.getPort().getNode() == currentPort.getPort().getNode()
				|| startPort.getPort().getOppositeDirection() != currentPort
						.getPort().getDirection()
				|| (startPort.getPort().getParentPort() != null && currentPort
						.getPort().getParentPort() != null)) {
			return false;
		}

		return true;
	}

	/**
	 * This method paints the square around the port when dragging a link.
	 * 
	 * @param g
	 *            the graphics component
	 */
	protected void paintPort(Graphics g) {
		if (isValidLink()) {
			// Compute the port Rectangle
			boolean hasOffset = OctGraphConstants.getOffset(currentPort
					.getAllAttributes()) != null;
			Rectangle r = hasOffset ? currentPort.getBounds() : currentPort
					.getParentView().getBounds().getBounds();
			r = (Rectangle) graph.toScreen(new Rectangle(r));
			r.setBounds(r.x - 3, r.y - 3, r.width + 6, r.height + 6);

			// Paint it
			graph.getUI().paintCell(g, currentPort, r, true);
		}
	}

	/**
	 * Builds a menu based on which element the mouse is clicking on.
	 * 
	 * @param _point
	 *            the menu is created for the element at this location.
	 * 
	 * @return if unable to build a menu then null is returned.
	 */
	public JPopupMenu createPopupMenu(final Point _point) {

		final JPopupMenu menu = new JPopupMenu();

		if (selectedNode != null && !(selectedNode instanceof OctChildPortNode)) {

			// If a node is selected provide the appropriate menu contents
			createNodeMenu(menu);

		} else if (selectedLink != null) {

			// If a link is selected provide the appropriate menu contents
			createLinkMenu(menu, _point);

		} else if (selectedPort != null && selectedPort.getParentPort() == null) {

			// If a port is selected provide the appropriate menu contents
			createPortMenu(menu);

		} else {

			// Returning null here will cause no menu to be shown.
			return null;
		}

		return menu;
	}

	/**
	 * Adds 'save image' to a popup a menu for a document
	 * 
	 * @param _menu
	 *            the root popup menu
	 */
	public void createDocumentMenu(JPopupMenu _menu) {
		_menu.add(new SaveImageAction(this, "Save image"));
	}

	/**
	 * Create a menu label.
	 * 
	 * @param _menu
	 *            the menu to place the label and separator.
	 * @param _label
	 *            the menu label
	 */
	public void createMenuLabel(JPopupMenu _menu, String _label) {
		// Create a label with the given text and add it to the menu
		_menu.add(new OctGraphMarqueeHandlerClosure2(this, _label));

		_menu.add(new JSeparator());
	}

	/**
	 * Adds items to a popup a menu for a node
	 * 
	 * @param _menu
	 *            the root popup menu
	 */
	public void createNodeMenu(JPopupMenu _menu) {
		// Add the label item
		createMenuLabel(_menu, "Node " + selectedNode.getName());

		// Add The Rename Node
		_menu.add(new OctGraphMarqueeHandlerClosure3(this, "Rename..."));

		// Add The Delete Node
		_menu.add(new OctGraphMarqueeHandlerClosure4(this, "Delete..."));

		// If the node is a composite node provide links to manage children
		if (selectedNode instanceof OctCompositeNode) {
			_menu.add(new JSeparator());

			final OctCompositeNode compositeNode = (OctCompositeNode) selectedNode;
			_menu.add(new OctGraphMarqueeHandlerClosure5(this, "View subsystems", compositeNode));

			if (compositeNode.getChildCount() > 0) {
				_menu.add(new OctGraphMarqueeHandlerClosure6(this, "Replace with subsystems", compositeNode));
			}
		}

		if (selectedNode instanceof OctAlgorithmNode) {
			_menu.add(new OctGraphMarqueeHandlerClosure7(this, "Edit properties..."));
		}

		// Add the icon loader
		_menu.add(new JSeparator());

		_menu.add(new OctGraphMarqueeHandlerClosure8(this, "Load Icon..."));

		_menu.add(new JSeparator());

		// Add the add input port option if the node is not a sensor node
		if (!(selectedNode instanceof OctSensorNode)) {
			_menu.add(new OctGraphMarqueeHandlerClosure10(this, "Add input port"));
		}

		// Add the add output port option
		_menu.add(new OctGraphMarqueeHandlerClosure11(this, "Add output port"));
	}

	/**
	 * Adds items to a popup a menu for a link
	 * 
	 * @param _menu
	 *            the root popup menu
	 */
	public void createLinkMenu(JPopupMenu _menu, Point _point) {
		// Add the label item
		createMenuLabel(_menu, "Link " + selectedLink.getName());

		// Add The Rename Link
		if (selectedLink.getRealLink() == selectedLink) {
			_menu.add(new OctGraphMarqueeHandlerClosure12(this, "Rename..."));
		}
		// Add The Delete Link
		_menu.add(new OctGraphMarqueeHandlerClosure13(this, "Delete..."));

		_menu.add(new JSeparator());

		// Add the select channels menu item
		_menu.add(new OctGraphMarqueeHandlerClosure14(this, "Select variables..."));

	}

	/**
	 * Show the dialog window where the link can gain access to the variables on
	 * source node input port.
	 * 
	 * @param _link
	 *            the reference to the link just added to the document.
	 */
	public void runLinkVariableSelectionDialog(OctLink _link)
			throws OctException {

		// Show the link variable dialog
		OctLinkVariableSelectionDialog linkVariableSelectionDialog = new OctLinkVariableSelectionDialog(
				graph.getGraphView().getOctMdiFrame(), _link);
		linkVariableSelectionDialog.show();
		if (linkVariableSelectionDialog.okPressed()) {
			// auto-create an input port, if none exist, but one is needed

			OctNode inputNode = _link.getInputNode();
			if (inputNode != null && inputNode.hasAvailableInputVars()
					&& !inputNode.hasAvailableInputPorts())
				inputNode.addInputPort("");
		}

		// The link was edited so redraw the graph
		graph.getGraphView().getOctDocument().postLinkChangedEvent(_link);
	}

	/**
	 * Show the algorithm properties dialog window where the user can edit the
	 * properties of the algorithm node.
	 * 
	 * @param _node
	 *            the algorithm node to edit
	 */
	public void runAlgorithmPropertiesDialog(OctAlgorithmNode _node)
			throws OctException {
		OctDocument octDocument = graph.getGraphView().getOctDocument();

		OctAlgorithmPropertiesDialog algorithmPropertiesDialog;
		algorithmPropertiesDialog = new OctAlgorithmPropertiesDialog(
				graph.getGraphView().getOctMdiFrame(), octDocument, _node);
		algorithmPropertiesDialog.show();

		if (!_node.hasAvailableInputVars() || _node.hasAvailableInputPorts()) {

		} else
			_node.addInputPort("");

		if (!_node.hasAvailableOutputVars() || _node.hasAvailableOutputPorts()) {

		} else
			_node.addOutputPort("");

		octDocument.postNodeChangedEvent(_node);
	}

	/**
	 * Adds items to a popup a menu for a port
	 * 
	 * @param _menu
	 *            the root popup menu
	 */
	public void createPortMenu(JPopupMenu _menu) {
		// Add the label item
		createMenuLabel(_menu, "Port " + selectedPort.getName());

		// Add The Rename Port
		_menu.add(new OctGraphMarqueeHandlerClosure16(this, "Rename..."));

		// Add The Delete Port
		_menu.add(new OctGraphMarqueeHandlerClosure17(this, "Delete..."));

		// If the port is not virtual provide the menu to manage its variables
		if (!selectedPort.isVirtualPort()) {
			_menu.add(new OctGraphMarqueeHandlerClosure18(this, "Select "
					+ selectedPort.getTag() + " variables..."));
		}

		_menu.add(new JSeparator());

		// Add the port position options
		JMenu posSubmenu = new JMenu("Port Position");
		int pos = selectedPort.getPortIcon().getPosition();
		posSubmenu.add(createPortPostionItem("Top", pos, OctPortIcon.TOP));
		posSubmenu.add(createPortPostionItem("Bottom", pos, OctPortIcon.BOTTOM));
		posSubmenu.add(createPortPostionItem("Left", pos, OctPortIcon.LEFT));
		posSubmenu.add(createPortPostionItem("Right", pos, OctPortIcon.RIGHT));

		_menu.add(posSubmenu);
	}

	/**
	 * Create a port position menu item
	 * 
	 * @param _label
	 *            the menu item label to place in the menu
	 * @param _currentPos
	 *            the current port position
	 * @param _pos
	 *            the port position of this menu item
	 */
	protected JCheckBoxMenuItem createPortPostionItem(final String _label,
			int _currentPos, final int _pos) {
		JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(_label,
				(_currentPos == _pos ? true : false));
		menuItem.setAction(new OctGraphMarqueeHandlerClosure19(this, _label, _pos));

		return menuItem;
	}
}
