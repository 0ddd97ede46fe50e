package com.tormerel.oct.elements;

import com.tormerel.oct.events.OctException;
import com.tormerel.oct.graphIcons.OctNodeIcon;

import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A blockDiagram node that has children.
 */

public class OctCompositeNode extends OctNode {
	public OctCompositeNode(String _name) {
		super(_name);
		// The subsystem node must exist before setName runs so that it receives the derived name.
		// setName also guards against null because it can run before this assignment.
		subsystemAlgorithmNode = new OctAlgorithmNode(this);
		setName(_name);
		nodeIcon.setShape(OctNodeIcon.RECTANGLE, 0);

		// Set the size and location of the icon

		int x = 0;		// x center
		int y = 0;		// y center
		int height = 70;
		int width = 70;
		nodeIcon.setBounds(new Rectangle(x-width/2, y-height/2, width, height));
		} // OctCompositeNode

	public void setName(String _name) {
		super.setName(_name);
		if (subsystemAlgorithmNode != null)
			subsystemAlgorithmNode.setName(getName() + "_subsystemsAlgorithm");
		}

	public void addChild(OctNode _child) {
		if (_child != null) {
			// Duplicates are not rejected, and setParent is called only when the parent actually
			// differs.
			children.add(_child);
			if (_child.getParent() != this)
				_child.setParent(this);
			}
		else
			System.out.println("Null child passed to addChild");
		} // addChild

	public OctNode getChild(int i) {
		if (i < 0 || i >= children.size())
			return null;
		return (OctNode) children.elementAt(i);
		} // getChild

	public Enumeration getChildren() {
		return children.elements();
		} // getChildren

	public int getChildCount() {
		return children.size();
		} // getChildCount

	public boolean hasChild(OctNode _child) {
		return (children.indexOf(_child) >= 0);
		} // hasChild

	public void deleteChild(OctNode _child) {
		if (_child != null) {
			// Unlike removeChild, this also clears the child's parent. Vector.remove drops only
			// the first occurrence.
			_child.setParent(null);
			children.remove(_child);
			}
		}

	public void removeChild(OctNode _node) {
		if (hasChild(_node))
			children.remove(_node);
	} // removeChild

	public void removeAllChildren() {
		children.clear();
	} // removeAllChildren

	/**
	 * The search is depth-first over the children in order, and a composite child's own name is
	 * checked before its descendants. This node itself is not tested, and null is returned when
	 * nothing matches.
	 */
	public OctNode findDescendant(String _nodeName) throws OctException {
		Enumeration e = children.elements();

		while (e.hasMoreElements()) {
			OctNode child = (OctNode) e.nextElement();

			if (child.getName().equals(_nodeName))
				return child;

			if (child instanceof OctCompositeNode) {
				OctNode grandchildNode = ((OctCompositeNode)child).findDescendant(_nodeName);
				if (grandchildNode != null)
					return grandchildNode;
				} // search the child's descendants
			} // for each child

		return null;
		} // findDescendant

	// Adding a port also creates its matching child port

	public void addPort(OctPort _port) throws OctException {
		super.addPort(_port);
		_port.createChildPort();
		} // addPort

	/**
	 * Configures a subsystem algorithm node for running the subsystem.
	 */
	public boolean configureSubsystemAlgorithm(String _serverIPAddress) throws Exception {
		// Nested subsystems are configured first so their server paths and names are set before
		// this node builds status channels from them. Every child is tried even after a failure.
		Enumeration e = children.elements();
		boolean isOK = true;

		while (e.hasMoreElements()) {
			OctNode child = (OctNode) e.nextElement();
			if (child instanceof OctCompositeNode) {
				if (!((OctCompositeNode) child).configureSubsystemAlgorithm(_serverIPAddress))
					isOK = false;
				}
			}
		// The subsystem node is configured even when a child failed, because it is called before
		// isOK is tested.
		return subsystemAlgorithmNode.configureSubsystemAlgorithm(_serverIPAddress) && isOK;
		} // configureSubsystemAlgorithm

	/**
	 * Returns the algorithm nodes among the direct children; a composite child
	 * contributes its subsystem algorithm node.
	 */
	public Vector getChildAlgorithmNodes() {
		Vector childAlgNodes = new Vector(5, 5);

		Enumeration e = getChildren();
		while (e.hasMoreElements()) {
			OctNode child = (OctNode) e.nextElement();

			// Children that are neither algorithm nor composite nodes, such as port nodes, are
			// left out.
			if (child instanceof OctAlgorithmNode)
				childAlgNodes.add(child);
			else if (child instanceof OctCompositeNode) {
				childAlgNodes.add(((OctCompositeNode)child).getSubsystemAlgorithmNode());
				} // use the child's subsystem algorithm node
			} // for each child

		return childAlgNodes;
		} // getChildAlgorithmNodes

	public OctAlgorithmNode getSubsystemAlgorithmNode() {
		return subsystemAlgorithmNode;
		} // getSubsystemAlgorithmNode

	public String getSystemDomType() throws OctException {
		return domType;
		} // getSystemDomType

	public String getChildSystemDomType() throws OctException {
		return "subsystem";
		} // getChildSystemDomType

	protected Vector children = new Vector(5, 5);
	protected OctAlgorithmNode subsystemAlgorithmNode = null;

	public static final String domType = "ohm:system";
	}
