package com.tormerel.oct.gui;

import com.tormerel.oct.elements.OctChildPortNode;
import com.tormerel.oct.elements.OctCompositeNode;
import com.tormerel.oct.elements.OctDocument;
import com.tormerel.oct.elements.OctLink;
import com.tormerel.oct.elements.OctNode;
import com.tormerel.oct.elements.OctPort;
import com.tormerel.oct.events.OctException;
import com.tormerel.oct.graphIcons.OctLinkIcon;
import com.tormerel.oct.graphIcons.OctLinkView;
import com.tormerel.oct.graphIcons.OctNodeIcon;
import com.tormerel.oct.graphIcons.OctPortIcon;
import org.jgraph.JGraph;
import org.jgraph.event.GraphModelEvent;
import org.jgraph.event.GraphModelListener;
import org.jgraph.graph.BasicMarqueeHandler;
import org.jgraph.graph.CellMapper;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.GraphModel;
import org.jgraph.graph.PortView;
import org.jgraph.graph.VertexView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ActionMapUIResource;

/**	OctGraph extends org.jgraph.JGraph.
 * 	It shows the nodes, ports and links of an OCT document
 *	or of a composite node, and keeps the OCT elements in step
 *	with the graph's cells.
 */
public class OctGraph extends JGraph implements GraphModelListener {

	/** arrow key action: shifts the selected nodes or scrolls the view.
	 *  direction is 1 = up, 2 = right, 3 = down, 4 = left */
	static public class GraphIncrementAction
		extends AbstractAction {

		protected int direction;
		protected OctGraph graph;

		private GraphIncrementAction(OctGraph _graph, int direction, String name) {
			this.direction = direction;
			this.graph = _graph;
		}

		public void actionPerformed(ActionEvent e) {
			//if there are selected nodes, move them
			// otherwise, scroll

			if (graph != null) {
				Vector selectedNodeIcons = graph.getSelectedNodeIcons();
				if (selectedNodeIcons.size() > 0) {

					// One pixel per key press, matching the grid size of 1 set in customizeJGraph.
					int amount = 1;
					if (direction == 1) {
						graph.shiftSelectedNodes(0, -amount);
					} else if (direction == 2) {
						graph.shiftSelectedNodes(amount, 0);
					} else if (direction == 3) {
						graph.shiftSelectedNodes(0, amount);
					} else if (direction == 4) {
						graph.shiftSelectedNodes(-amount, 0);
					}
				} else {
					// Scroll step in pixels when no node is selected.
					int amount = 70;
					Rectangle rect = graph.getVisibleRect();
					if (direction == 1) {
						rect.translate(0, -amount);
					} else if (direction == 2) {
						rect.translate(amount, 0);
					} else if (direction == 3) {
						rect.translate(0, amount);
					} else if (direction == 4) {
						rect.translate(-amount, 0);
					}
					graph.scrollRectToVisible(rect);
				}
			}
		}

		public boolean isEnabled() {
			return (graph != null && graph.isEnabled());
		}
	} // eof GraphIncrementAction

	ActionMap createActionMap() {
		ActionMap map = new ActionMapUIResource();
		map.put(
			"selectPrevious",
			new GraphIncrementAction(this, 1, "selectPrevious"));
		map.put(
			"selectPreviousChangeLead",
			new GraphIncrementAction(this, 1, "selectPreviousLead"));
		map.put(
			"selectPreviousExtendSelection",
			new GraphIncrementAction(
				this,
				1,
				"selectPreviousExtendSelection"));

		map.put(
			"selectParent",
			new GraphIncrementAction(this, 4, "selectParent"));
		map.put(
			"selectParentChangeLead",
			new GraphIncrementAction(
				this,
				4,
				"selectParentChangeLead"));

		map.put(
			"selectNext",
			new GraphIncrementAction(this, 3, "selectNext"));
		map.put(
			"selectNextChangeLead",
			new GraphIncrementAction(this, 3, "selectNextLead"));
		map.put(
			"selectNextExtendSelection",
			new GraphIncrementAction(
				this,
				3,
				"selectNextExtendSelection"));

		map.put(
			"selectChild",
			new GraphIncrementAction(this, 2, "selectChild"));
		map.put(
			"selectChildChangeLead",
			new GraphIncrementAction(
				this,
				2,
				"selectChildChangeLead"));

		return map;
	}

	protected String name;
	protected OctGraphView graphView;

	/**
	 * Constructor to create a graph with a new model
	 */
	public OctGraph(String _name, OctGraphView _graphView) {
		super(new DefaultGraphModel());
		// JGraph 5 takes the views from the layout cache's factory
		getGraphLayoutCache().setFactory(new DefaultCellViewFactory() {
			protected VertexView createVertexView(Object _v) {
				return OctGraph.this.createVertexView(_v, getGraphLayoutCache());
			}
			protected PortView createPortView(Object _p) {
				return OctGraph.this.createPortView(_p, getGraphLayoutCache());
			}
			protected EdgeView createEdgeView(Object _e) {
				return OctGraph.this.createEdgeView(_e, getGraphLayoutCache());
			}
		});
		// REGISTER LISTENER
		this.getModel().addGraphModelListener(this);
		setName(_name);
		setGraphView(_graphView);
		// customize look etc.
		customizeJGraph();
		// The graph is still empty here, so the synchronize inside update finds no roots.
		update();
	}

	public void customizeJGraph() {

		setMarqueeHandler(new OctGraphMarqueeHandler(this));

		// Rebuilt cells are not selected automatically. Callers restore the selection themselves.
		getGraphLayoutCache().setSelectsAllInsertedCells(false);

		setPortsVisible(true);
		setGridEnabled(true);
		setGridSize(1);
		setTolerance(1);
		setSizeable(true);
		setMoveable(true);
		// Links stay attached to their ports. They are only changed through the OCT document.
		setDisconnectable(false);
		setBendable(true);
		// Cloning would duplicate icons that stand for single OCT elements.
		setCloneable(false); // NO DUPLICATES ALLOWED

		// borrow the tree key bindings so the arrow keys reach our action map
		InputMap im =
			(InputMap) UIManager.get("Tree.focusInputMap");
		SwingUtilities.replaceUIInputMap(this, 0, im);
		SwingUtilities.replaceUIActionMap(this, createActionMap());

	}

	public OctGraphMarqueeHandler getOctMarqueeHandler() {
		BasicMarqueeHandler marqueeHandler = super.getMarqueeHandler();
		// IF this check fails then we are not using OctGraph in its "native" state
		if (marqueeHandler instanceof OctGraphMarqueeHandler) {
			return (OctGraphMarqueeHandler) marqueeHandler;
		} else {
			// The error is reported and null is returned. Callers such as groupSelectedNodes then
			// dereference the result.
			getGraphView().reportException(
				new OctException("marqueeHandler is not instance of OctGraphMarqueeHandler"));
			return null;
		}
	}

	/**
	 *  copies changed bounds and label positions from the model back to the icons
	 */
	public void graphChanged(GraphModelEvent e) {
		GraphModelEvent.GraphModelChange change = e.getChange();
		Object[] removed = change.getRemoved();
		Object[] inserted = change.getInserted();
		Object[] changed = change.getChanged();
		boolean isRemoved = (removed != null && removed.length > 0);
		boolean isInserted = (inserted != null && inserted.length > 0);
		boolean isChanged = (changed != null && changed.length > 0);
		// Only pure change events are handled. The remove and insert done by update never copy
		// model attributes back into the icons.
		if (!isRemoved && !isInserted && isChanged) {
			for (int i = 0; i < changed.length; i++) {
				Object c = changed[i];
				if (c instanceof OctNodeIcon) {
					OctNodeIcon nodeIcon = (OctNodeIcon) c;
					Rectangle storedBounds = OctGraphConstants.getBounds(getModel().getAttributes(nodeIcon)).getBounds();
					nodeIcon.setBounds(storedBounds);
				} else if (c instanceof OctLinkIcon) {
					OctLinkIcon linkIcon = (OctLinkIcon) c;
					Point storedLabelPosition = OctGraphConstants.toPoint(OctGraphConstants.getLabelPosition(getModel().getAttributes(linkIcon)));
					linkIcon.setLabelPosition(storedLabelPosition);
				}
			}
		}
	}

	public Dimension getSize() {
		return super.getSize();
	}

	/**
	 * 	number of nodes shown: the children and child port nodes of the view node,
	 * 	or the document's top level nodes
	 */
	public int getNodeCount() {
		OctCompositeNode viewNode = graphView.getViewNode();
		if (viewNode != null) {
			// childports in tree terms do NOT show as "children" BUT they do show up here so we must 
			// count the ports if there are any
			return viewNode.getChildCount() + viewNode.getPortCount();
		}
		return graphView.getOctDocument().getTopLevelNodeCount();
	}

	/**
	 * 	return the _i'th node shown in this graph
	 */
	public OctNode getNode(int _i) {
		OctCompositeNode viewNode = graphView.getViewNode();
		if (viewNode != null) {
			// first we deal with real children
			int nChildren = viewNode.getChildCount();
			if (_i < nChildren) {
				return viewNode.getChild(_i);
			}
			// the remaining indices are the child port nodes
			OctPort childPort = viewNode.getPort(_i - nChildren).getChildPort();
			if (childPort == null) {
				getGraphView().reportException(new OctException("null childPort"));
			}
			OctNode childNode = childPort.getNode();
			if (childNode == null) {
				getGraphView().reportException(new OctException("null childNode"));
			}
			if (!(childNode instanceof OctChildPortNode)) {
				getGraphView().reportException(
					new OctException("childNode is not an OctChildPortNode"));
			}
			return childNode;
		}
		return graphView.getOctDocument().getTopLevelNode(_i);
	}

	/** 
	 * syncs the view with the document: ie copies any node changes in the view
	 * into the oct document elements
	 */
	public void synchronize() {
		Object[] cells = getRoots();
		int cellCount = cells.length;
		for (int i = 0; i < cellCount; i++) {
			Object cell = cells[i];

			// Only node bounds are copied back. Links are skipped, and any other cell type is
			// printed.
			if (cell instanceof OctNodeIcon) {
				OctNodeIcon nodeIcon = (OctNodeIcon) cell;
				nodeIcon.setBounds(getCellBounds(cell).getBounds());
			} else if (!(cell instanceof OctLinkIcon)) {
				System.out.println("UNKNOWN CELL: " + cell);
			}
		}

	}

	public void update() {
		update(true);
	}

	/**
	 * rebuilds all cells of the graph from the oct document elements
	 */
	public void update(boolean _synchronize) {
		if (_synchronize) {
			synchronize();
		}
		GraphModel model = getModel();
		// CLEAR OUT THE OLD CELLS
		model.remove(DefaultGraphModel.getDescendants(model, getRoots()).toArray());
		// Create hash table to specify attributes of all the cells
		Map attributes = new Hashtable();

		// FIRST PASS SO THAT WE CAN ALLOCATE ARRAY
		int nodeCount = getNodeCount();
		int subCount = 0;
		int linkCount = 0;
		for (int i = 0; i < nodeCount; i++) {
			OctNode node = getNode(i);
			int portCount = node.getPortCount();
			subCount += portCount;
			// count the links once, from their output ports
			for (int k = 0; k < portCount; k++) {
				OctPort port = node.getPort(k);
				if (port.getDirection() == OctPort.OUTPUT && port.getLink() != null) {
					linkCount++;
				}
			}
		}
		// The three fill loops below must add exactly nodeCount + subCount + linkCount cells. A
		// link is counted once, at its output port, and added once, from that same port, so the
		// two counts stay equal.
		Object[] cells = new Object[nodeCount + subCount + linkCount];
		int cellCounter = 0;

		for (int i = 0; i < nodeCount; i++) {
			OctNode node = getNode(i);
			OctNodeIcon nodeIcon = node.getNodeIcon();
			ImageIcon nodeImage = nodeIcon.getImageIcon();

			// Add a NodeIcon
			Map vertexAttrib = new Hashtable();

			Rectangle bounds = nodeIcon.getBounds();
			OctGraphConstants.setBounds(vertexAttrib, bounds);
			OctGraphConstants.setBorderColor(vertexAttrib, Color.black);
			OctGraphConstants.setLineWidth(vertexAttrib, 2.00f);
			OctGraphConstants.setBackground(vertexAttrib, Color.white);
			OctGraphConstants.setOpaque(vertexAttrib, true);

			// Child port nodes keep a fixed size. They are filled blue when their single port 0
			// has a link and red when it has none.
			if (node instanceof OctChildPortNode) {
				OctGraphConstants.setSizeable(vertexAttrib, false);
				Color linkedColor;
				if (node.getPort(0).getLink() != null) {
					linkedColor = Color.blue;
				} else {
					linkedColor = Color.red;
				}
				OctGraphConstants.setBorderColor(vertexAttrib, linkedColor);
				OctGraphConstants.setBackground(vertexAttrib, linkedColor);
				OctGraphConstants.setForeground(vertexAttrib, linkedColor);
			}

			if (nodeImage != null) {
				OctGraphConstants.setIcon(vertexAttrib, nodeIcon.getImageIcon());
			}

			// Add to table
			attributes.put(nodeIcon, vertexAttrib);
			// Add to cell array
			cells[cellCounter] = nodeIcon;
			cellCounter++;

		}
		for (int i = 0; i < nodeCount; i++) {
			OctNode node = getNode(i);
			OctNodeIcon nodeIcon = node.getNodeIcon();
			int portCount = node.getPortCount();
			int northPorts = 0;
			int southPorts = 0;
			int westPorts = 0;
			int eastPorts = 0;
			for (int k = 0; k < portCount; k++) {
				OctPort port = node.getPort(k);
				OctPortIcon portIcon = port.getPortIcon();
				int portPosition = portIcon.getPosition();
				if (portPosition == OctPortIcon.TOP) {
					northPorts++;
				} else if (portPosition == OctPortIcon.BOTTOM) {
					southPorts++;
				} else if (portPosition == OctPortIcon.RIGHT) {
					eastPorts++;
				} else if (portPosition == OctPortIcon.LEFT) {
					westPorts++;
				}
			}

			int positionNPorts = 0;
			int positionSPorts = 0;
			int positionEPorts = 0;
			int positionWPorts = 0;
			// Ports on one side are spread evenly along it. With three TOP ports the fraction is
			// 1/4, so their x offsets are u/4, u/2 and 3u/4 at y = 0. BOTTOM uses y = u, RIGHT
			// uses x = u and LEFT uses x = 0.
			int u = OctGraphConstants.PERMILLE;
			double nFractionalDistance = 1.0 / (northPorts + 1);
			double sFractionalDistance = 1.0 / (southPorts + 1);
			double eFractionalDistance = 1.0 / (eastPorts + 1);
			double wFractionalDistance = 1.0 / (westPorts + 1);
			for (int k = 0; k < portCount; k++) {
				OctPort port = node.getPort(k);
				OctPortIcon portIcon = port.getPortIcon();
				int portPosition = portIcon.getPosition();

				Map portAttrib = new Hashtable();
				Point offset = null;

				// CONVERT OCT PORT LOCATION TO JGRAPH OFFSET
				if (portPosition == OctPortIcon.TOP) {
					positionNPorts++;
					offset = new Point((int) (u * nFractionalDistance * positionNPorts), 0);
				} else if (portPosition == OctPortIcon.BOTTOM) {
					positionSPorts++;
					offset = new Point((int) (u * sFractionalDistance * positionSPorts), u);
				} else if (portPosition == OctPortIcon.RIGHT) {
					positionEPorts++;
					offset = new Point(u, (int) (u * eFractionalDistance * positionEPorts));
				} else if (portPosition == OctPortIcon.LEFT) {
					positionWPorts++;
					offset = new Point(0, (int) (u * wFractionalDistance * positionWPorts));
				}
				// A position that is none of the four sides leaves offset null.
				portIcon.setOffset(offset);
				OctGraphConstants.setOffset(portAttrib, portIcon.getOffset());
				attributes.put(portIcon, portAttrib);
				// Add to cell array
				cells[cellCounter] = portIcon;
				cellCounter++;
				// re-attach the port: removing the cells detached it from its node
				nodeIcon.add(portIcon);
			}
		}

		ConnectionSet connectionSet = new ConnectionSet();
		for (int i = 0; i < nodeCount; i++) {
			OctNode node = getNode(i);

			int portCount = node.getPortCount();
			// write the links, each from its output port
			for (int k = 0; k < portCount; k++) {
				OctPort sourcePort = node.getPort(k);
				if (sourcePort.getDirection() == OctPort.OUTPUT && sourcePort.getLink() != null) {
					OctLinkIcon edge = sourcePort.getLink().getLinkIcon();

					Map edgeAttrib = new Hashtable();
					if (!isPortsVisible()) {
						// arrowhead when there are no port icons
						OctGraphConstants.setLineEnd(edgeAttrib, OctGraphConstants.ARROW_CLASSIC);
						OctGraphConstants.setEndFill(edgeAttrib, true);
						OctGraphConstants.setEndSize(edgeAttrib, 7);
					}
					OctGraphConstants.setLineColor(edgeAttrib, Color.blue);
					OctGraphConstants.setLineWidth(edgeAttrib, 2.00f);
					OctGraphConstants.setRouting(edgeAttrib, OctGraphConstants.ROUTING_SIMPLE);

					Point labelPosition = edge.getLabelPosition();
					if (labelPosition != null) {
						OctGraphConstants.setLabelPosition(edgeAttrib, labelPosition);
					}
					OctPort sinkPort = sourcePort.getOppositePort();

					connectionSet.connect(
						edge,
						sourcePort.getPortIcon(),
						sinkPort.getPortIcon());
					// Add to table
					attributes.put(edge, edgeAttrib);
					// Add to cell array
					cells[cellCounter] = edge;
					cellCounter++;
				}
			} // up for next link
		}

		model.insert(
		cells, attributes, connectionSet, null, null);
	}

	/**
	 * inserts bends into the views of all links
	 */
	public void bendNewLinks() {

		int nodeCount = getNodeCount();
		for (int i = 0; i < nodeCount; i++) {
			OctNode node = getNode(i);

			int portCount = node.getPortCount();
			for (int k = 0; k < portCount; k++) {
				OctPort sourcePort = node.getPort(k);
				if (sourcePort.getDirection() == OctPort.OUTPUT && sourcePort.getLink() != null) {
					OctLinkIcon edge = sourcePort.getLink().getLinkIcon();
					// Passing false creates no view. This relies on update having already built a
					// view for every link, and on OctLinkIcon supplying an OctLinkView.
					OctLinkView edgeView = (OctLinkView) getGraphLayoutCache().getMapping(edge, false);
					edgeView.insertBends();
				}
			}
		}
		repaint();
	}

	/**
	 * Override this to return a special type of nodeicon view
	 */
	protected VertexView createVertexView(Object v, CellMapper cm) {
		if (v instanceof OctNodeIcon)
			return ((OctNodeIcon) v).createVertexView(this, cm);
		else
			return new VertexView(v);
	}

	/**
	 * Override this to return a special type of portIcon view
	 */
	protected PortView createPortView(Object p, CellMapper cm) {
		if (p instanceof OctPortIcon)
			return ((OctPortIcon) p).createPortView(this, cm);
		else
			return new PortView(p);
	}

	/**
	 * Override this to return a special type of linkIcon view
	 */
	protected EdgeView createEdgeView(Object p, CellMapper cm) {
		if (p instanceof OctLinkIcon)
			return ((OctLinkIcon) p).createEdgeView(this, cm);
		else
			return new EdgeView(p);
	}

	public boolean getPngFile(File file) {
		try {
			// Only IOException is reported and turned into false. Any other exception from the
			// write propagates.
			ImageIO.write(getBufferedImage(), "png", file);
			return true;
		} catch (IOException exc) {
			getGraphView().reportException(exc);
			return false;
		}
	}

	public boolean getPngOutputStream(OutputStream _output) {

		try {
			ImageIO.write(getBufferedImage(), "png", _output);
			return true;
		} catch (IOException exc) {
			getGraphView().reportException(exc);
			return false;
		}

	}

	/** 
	 * get the graph's "image" as a BufferedImage of the graph's size
	 */
	public BufferedImage getBufferedImage() {
		Dimension size = getSize();
		BufferedImage myImg =
			new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
		// The image has the component's current size. A zero width or height makes the
		// BufferedImage constructor throw IllegalArgumentException.
		Graphics2D g = (Graphics2D) myImg.getGraphics();
		// not through JGraph 5's off-screen buffer: the event thread paints with it
		setDoubleBuffered(false);
		paint(g);
		setDoubleBuffered(true);
		g.dispose();
		return myImg;
	}

	/** 
	 * ungroups a node: its children move to the view node or the top level,
	 * and links through its ports are joined up again
	 *  
	 * @param _compositeNode 
	 * @param _updateWhenDone
	 * @throws OctException
	 */
	public void ungroupNode(OctCompositeNode _compositeNode, boolean _updateWhenDone)
		throws OctException {

		if (_compositeNode == null) {
			return;
		}
		int nChildren = _compositeNode.getChildCount();
		if (nChildren == 0) {
			return;
		}

		//remove from viewNode or top level nodes
		OctCompositeNode viewNode = getGraphView().getViewNode();
		if (viewNode == null) {
			getGraphView().getOctDocument().removeTopLevelNode(_compositeNode);
		} else {
			viewNode.removeChild(_compositeNode);
		}

		OctDocument octDocument = getGraphView().getOctDocument();

		int nPorts = _compositeNode.getPortCount();
		for (int i = 0; i < nPorts; i++) {

			OctPort port = _compositeNode.getPort(i);
			OctLink link = port.getLink();

			//get adjacent links
			OctLink childLink = port.getChildPort().getLink();
			int direction = port.getDirection();

			//if either end of the link is missing, just get rid of the link
			if (childLink == null) {
				octDocument.deleteLink(link);

			} else if (link == null) {
				octDocument.deleteLink(childLink);

			} else {
				// Both links are read before either is deleted. The new link keeps the outer
				// link's name and runs from the inner node's port to the far end of the outer
				// link, in the port's direction.
				OctPort childPort = childLink.getPort(direction);

				octDocument.deleteLink(childLink);
				//get non_child port
				OctPort otherPort = link.getPort(direction).getOppositePort();

				//create a new link to hook them together
				OctPort sourcePort =
					(direction == OctPort.OUTPUT) ? childPort : otherPort;
				OctPort sinkPort = ((direction == OctPort.INPUT) ? childPort : otherPort);
				String linkName = link.getName();
				octDocument.deleteLink(link);
				// hook child port right back up; the update draws it once the child is shown
				octDocument.connectPorts(linkName, sourcePort, sinkPort);
			}
		} // for each port

		// move the children out of the composite
		for (int i = 0; i < nChildren; i++) {
			OctNode childNode = _compositeNode.getChild(i);
			if (viewNode == null) {
				// top level nodes have no parent
				childNode.setParent(null);
				octDocument.addTopLevelNode(childNode);
			} else {
				viewNode.addChild(childNode);
			}
		}
		// The composite is emptied after its children are moved, and its internal frame is closed.
		_compositeNode.removeAllChildren();
		getGraphView().getOctMdiFrame().closeOctGraphInternalFrame(_compositeNode);
		if (_updateWhenDone) {
			update();
		}
	}

	/** 
	 * getSelectedNodeIcons
	 * 
	 * @returns vector of selected node icons
	 */
	public Vector getSelectedNodeIcons() {
		Object[] selectedCells = getSelectionCells();
		Vector selectedNodeIcons = new Vector(10, 10);
		for (int i = 0; i < selectedCells.length; i++) {
			if (selectedCells[i] instanceof OctNodeIcon) {
				selectedNodeIcons.add(selectedCells[i]);
			}
		}
		return selectedNodeIcons;
	}

	public void alignIconsLeft() {
		Object[] selectedCells = getSelectionCells();
		Vector selectedNodeIcons = getSelectedNodeIcons();
		int t = -999;
		for (int i = 0; i < selectedNodeIcons.size(); i++) {
			OctNodeIcon nodeIcon = (OctNodeIcon) selectedNodeIcons.elementAt(i);
			Rectangle bounds = nodeIcon.getBounds();
			// The first icon in selection order is the reference, and the rest are aligned to it.
			if (i == 0) {
				t = bounds.x;
			} else {
				nodeIcon.setBounds(new Rectangle(t, bounds.y, bounds.width, bounds.height));
			}
		}
		// Passing false skips synchronize, which would copy the old cell bounds from the view back
		// into the icons and undo the bounds just set above.
		update(false);
		setSelectionCells(selectedCells);
	}

	public void alignIconsRight() {
		Object[] selectedCells = getSelectionCells();
		Vector selectedNodeIcons = getSelectedNodeIcons();
		int t = -999;
		for (int i = 0; i < selectedNodeIcons.size(); i++) {
			OctNodeIcon nodeIcon = (OctNodeIcon) selectedNodeIcons.elementAt(i);
			Rectangle bounds = nodeIcon.getBounds();
			if (i == 0) {
				// The reference value is the right edge, so each icon's x becomes t minus its own
				// width.
				t = bounds.x + bounds.width;
			} else {
				nodeIcon.setBounds(
					new Rectangle(t - bounds.width, bounds.y, bounds.width, bounds.height));
			}
		}
		update(false);
		setSelectionCells(selectedCells);
	}

	public void alignIconsTop() {
		Object[] selectedCells = getSelectionCells();
		Vector selectedNodeIcons = getSelectedNodeIcons();
		int t = -999;
		for (int i = 0; i < selectedNodeIcons.size(); i++) {
			OctNodeIcon nodeIcon = (OctNodeIcon) selectedNodeIcons.elementAt(i);
			Rectangle bounds = nodeIcon.getBounds();

			if (i == 0) {
				t = bounds.y;
			} else {
				nodeIcon.setBounds(new Rectangle(bounds.x, t, bounds.width, bounds.height));
			}
		}
		update(false);
		setSelectionCells(selectedCells);
	}

	public void alignIconsBottom() {
		Object[] selectedCells = getSelectionCells();
		Vector selectedNodeIcons = getSelectedNodeIcons();
		int t = -999;
		for (int i = 0; i < selectedNodeIcons.size(); i++) {
			OctNodeIcon nodeIcon = (OctNodeIcon) selectedNodeIcons.elementAt(i);
			Rectangle bounds = nodeIcon.getBounds();

			if (i == 0) {
				// The reference value is the bottom edge, so each icon's y becomes t minus its own
				// height.
				t = bounds.y + bounds.height;
			} else {
				nodeIcon.setBounds(
					new Rectangle(bounds.x, t - bounds.height, bounds.width, bounds.height));
			}
		}
		update(false);
		setSelectionCells(selectedCells);
	}

	/** 
	 * shifts the selected nodes by dx, dy, keeping them on the canvas
	 */
	void shiftSelectedNodes(int dx, int dy) {
		Object[] selectedCells = getSelectionCells();
		Vector selectedNodeIcons = getSelectedNodeIcons();
		for (int i = 0; i < selectedNodeIcons.size(); i++) {
			OctNodeIcon nodeIcon = (OctNodeIcon) selectedNodeIcons.elementAt(i);
			Rectangle bounds = nodeIcon.getBounds();
			int x = bounds.x + dx;
			int y = bounds.y + dy;
			nodeIcon.setBounds(
				new Rectangle(
					x < 0 ? 0 : x, // keep it on the canvas
					y < 0 ? 0 : y,
					bounds.width,
					bounds.height));
		}
		update(false);
		setSelectionCells(selectedCells);
		// Needs a non-empty selection. The arrow key action only calls this when at least one node
		// icon is selected. The view follows the last selected cell.
		scrollCellToVisible(selectedCells[selectedCells.length - 1]);
	}

	Vector sortByX(Vector _selectedNodeIcons) {
		return sortBy(_selectedNodeIcons, true);
	}

	Vector sortByY(Vector _selectedNodeIcons) {
		return sortBy(_selectedNodeIcons, false);
	}

	/**
	 * sort a list of selected cells horizontally or vertically
	 */
	Vector sortBy(Vector _selectedNodeIcons, boolean _sortByX) {
		int nIcons = _selectedNodeIcons.size();
		Vector sortedNodeIcons = new Vector(nIcons);
		for (int i = 0; i < nIcons; i++) {
			int minVal = -99999;
			Object minNode = null;
			for (int j = 0; j < _selectedNodeIcons.size(); j++) {
				OctNodeIcon nodeIcon = (OctNodeIcon) _selectedNodeIcons.elementAt(j);
				Rectangle bounds = nodeIcon.getBounds();
				int val = _sortByX ? bounds.x : bounds.y;
				// Selection sort. The j == 0 test seeds the minimum, so the -99999 start value is
				// never compared. On equal values the earlier icon wins.
				if (j == 0 || val < minVal) {
					minVal = val;
					minNode = nodeIcon;
				}
			}
			sortedNodeIcons.add(minNode);
			// The passed vector is emptied, because each chosen minimum is removed from it.
			// Callers must not reuse it.
			_selectedNodeIcons.remove(minNode);
		}
		return sortedNodeIcons;
	}

	/**
	 * distributes selected cells horizontally or vertically
	 */
	public void distributeIcons(boolean _distributedHoriz) {
		Object[] selectedCells = getSelectionCells();
		Vector selectedNodeIcons = getSelectedNodeIcons();
		int nIcons = selectedNodeIcons.size();
		// With fewer than three icons there is nothing between the two fixed ends to move.
		if (nIcons < 3)
			return;

		selectedNodeIcons = sortBy(selectedNodeIcons, _distributedHoriz);
		Rectangle boundsStart = ((OctNodeIcon) selectedNodeIcons.elementAt(0)).getBounds();
		Rectangle boundsEnd = ((OctNodeIcon) selectedNodeIcons.elementAt(nIcons - 1)).getBounds();

		int minVal =
			_distributedHoriz ? boundsStart.x + boundsStart.width : boundsStart.y + boundsStart.height;
		int maxVal = _distributedHoriz ? boundsEnd.x : boundsEnd.y;
		int gap = maxVal - minVal;
		int fill = 0;
		for (int i = 1; i < nIcons - 1; i++) {
			Rectangle bounds = ((OctNodeIcon) selectedNodeIcons.elementAt(i)).getBounds();
			fill += _distributedHoriz ? bounds.width : bounds.height;
		}
		// Example: the first icon ends at 100, the last starts at 400, and the middle widths are
		// 50 and 70. Then gap = 300, fill = 120 and spacing = 180 / 3 = 60, so the middle icons go
		// to 160 and 270, and 270 + 70 + 60 meets the last at 400. Rounding can leave the final
		// gap a pixel or so off.
		int spacing = (int) Math.round((gap - fill) / (double) (nIcons - 1));
		for (int i = 1; i < nIcons - 1; i++) {
			Rectangle prevbounds =
				((OctNodeIcon) selectedNodeIcons.elementAt(i - 1)).getBounds();
			OctNodeIcon nodeIcon = (OctNodeIcon) selectedNodeIcons.elementAt(i);
			Rectangle bounds = nodeIcon.getBounds();
			int x = _distributedHoriz ? prevbounds.x + prevbounds.width + spacing : bounds.x;
			int y = _distributedHoriz ? bounds.y : prevbounds.y + prevbounds.height + spacing;
			nodeIcon.setBounds(new Rectangle(x, y, bounds.width, bounds.height));
		}
		update(false);
		setSelectionCells(selectedCells);
	}

	public void distributeIconsHoriz() {
		distributeIcons(true);
	}

	public void distributeIconsVert() {
		distributeIcons(false);
	}

	public void sizeIconsEqually() {
		Object[] selectedCells = getSelectionCells();
		Vector selectedNodeIcons = getSelectedNodeIcons();
		Rectangle size = null;
		for (int i = 0; i < selectedNodeIcons.size(); i++) {
			OctNodeIcon nodeIcon = (OctNodeIcon) selectedNodeIcons.elementAt(i);
			Rectangle bounds = nodeIcon.getBounds();
			// The first selected icon's size is applied to the others. Their positions are kept.
			if (i == 0) {
				size = bounds;
			} else {
				nodeIcon.setBounds(new Rectangle(bounds.x, bounds.y, size.width, size.height));
			}
		}
		update(false);
		setSelectionCells(selectedCells);
	}

	/**
	 * Copy the image of the first cell to all of the other selected icons
	 */
	public void copyIconsImage() {
		Object[] selectedCells = getSelectionCells();
		Vector selectedNodeIcons = getSelectedNodeIcons();
		ImageIcon imageIcon = null;
		for (int i = 0; i < selectedNodeIcons.size(); i++) {
			OctNodeIcon nodeIcon = (OctNodeIcon) selectedNodeIcons.elementAt(i);
			if (i == 0) {
				// The image comes from the first icon in selection order. If it is null, the null
				// is copied to the others.
				imageIcon = nodeIcon.getImageIcon();
			} else {
				nodeIcon.setImageIcon(imageIcon);
			}
		}
		update(false);
		setSelectionCells(selectedCells);

	}

	/** 
	 * ungroupSelectedNodes
	 * ungroups the composite nodes found in the selected cells
	 */
	public void ungroupSelectedNodes() throws OctException {
		Object[] selectedCells = getSelectionCells();
		for (int i = 0; i < selectedCells.length; i++) {
			if (selectedCells[i] instanceof OctNodeIcon) {
				OctNode node = ((OctNodeIcon) selectedCells[i]).getNode();
				//ungroup node if possible
				if (node instanceof OctCompositeNode) {
					// Each ungroup skips its own update. A single update runs after the whole
					// selection has been processed.
					ungroupNode((OctCompositeNode) node, false);
				}
			}
		}
		update();
	}

	/** 
	 * groupSelectedNodes
	 * Groups the selected nodes into a new composite node
	 * 
	 * @exception OctException
	 */
	public void groupSelectedNodes() throws OctException {
		Object[] selectedCells = getSelectionCells();
		Vector selectedNodes = new Vector(5, 5);
		for (int i = 0; i < selectedCells.length; i++) {
			if (selectedCells[i] instanceof OctNodeIcon) {
				OctNode node = ((OctNodeIcon) selectedCells[i]).getNode();
				//child port nodes are not grouped
				if (!(node instanceof OctChildPortNode)) {
					selectedNodes.add(node);
				}
			}
		}
		//get out early if there isn't anything to do
		int nChildren = selectedNodes.size();
		if (nChildren == 0) {
			return;
		}

		// place the new node at the first selected node's location
		Rectangle bounds0 = ((OctNode) selectedNodes.elementAt(0)).getNodeIcon().getBounds();
		int x = bounds0.x;
		int y = bounds0.y;
		int h = -1;
		int w = -1;
		OctCompositeNode newNode =
			(OctCompositeNode) this.getOctMarqueeHandler().createNode(
				x,
				y,
				h,
				w,
				"",
				true);
		OctCompositeNode viewNode = getGraphView().getViewNode();

		for (int i = 0; i < nChildren; i++) {
			OctNode childNode = (OctNode) selectedNodes.elementAt(i);
			newNode.addChild(childNode);
			// remove from top level or the view node
			if (viewNode == null) {
				getGraphView().getOctDocument().removeTopLevelNode(childNode);
			} else {
				viewNode.removeChild(childNode);
			}
			int nPorts = childNode.getPortCount();
			for (int j = 0; j < nPorts; j++) {
				OctPort oldPort = childNode.getPort(j);
				int direction = oldPort.getDirection();

				OctLink oldLink = oldPort.getLink();
				if (oldLink != null) {
					OctNode otherNode = oldPort.getOppositePort().getNode();
					// if the other end is also being grouped, the link stays inside;
					// otherwise route it through a new port of the composite
					if (selectedNodes.indexOf(otherNode) < 0) {
						// unhook child port
						oldPort.setLink(null);
						// need a matching parent port
						OctPort newPort = newNode.addPort("", direction);
						// The outer link must be re-pointed before the inner link is created,
						// because oldPort was unhooked just above.
						oldLink.setPort(newPort, direction);

						OctPort childPort = newPort.getChildPort();
						if (childPort == null) {
							throw new OctException("childport is null");
						}
						OctPort sourcePort =
							(direction == OctPort.OUTPUT) ? oldPort : childPort;
						OctPort sinkPort = ((direction == OctPort.INPUT) ? oldPort : childPort);
						// hook the old port to the composite's child port
						getOctMarqueeHandler().createLink(sourcePort, sinkPort, "", false);
					}
				}
			} // for ports
		}
	}

	public void setName(String _name) {
		name = _name;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return getName();
	}

	public void setGraphView(OctGraphView _graphView) {
		graphView = _graphView;
	}

	public OctGraphView getGraphView() {
		return graphView;
	}

	Component glassPane;

	/** 
	 * the glass pane whose cursor follows this graph's cursor
	 */
	public void setGlassPane(Component _glassPane) {
		glassPane = _glassPane;
	}

	public Component getGlassPane() {
		return glassPane;
	}

	/** 
	 * sets the cursor on the graph and on its glass pane
	 */
	public void setCursor(Cursor _cursor) {
		super.setCursor(_cursor);
		// The glass pane must be set before any cursor change reaches this graph.
		glassPane.setCursor(_cursor);

	}

} // eof OctGraph
