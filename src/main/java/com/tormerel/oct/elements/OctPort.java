/*
 * Represents one connection point of a node, with a direction, an optional link, a drawing icon
 * and a list of variables assigned to it. A port can be paired with a mirror port: createChildPort
 * builds a port of the opposite direction on a new container node and makes this port its parent.
 * Ports in such a pair are virtual. They refuse every variable operation with OctException, and
 * getRealPort follows links through the pairs to a non-virtual port at the far end.
 */
package com.tormerel.oct.elements;

import com.tormerel.oct.events.OctException;
import com.tormerel.oct.graphIcons.OctPortIcon;

import java.util.Enumeration;
import java.util.Vector;

public class OctPort {
	public static final int UNKNOWN = -1;
	public static final int OUTPUT = 0;
	/**
	 * These are the direction codes, and setDirection stores any other value as UNKNOWN.
	 */
	public static final int INPUT = 1;
	
	protected String name;
	protected OctNode node;
	protected int direction = UNKNOWN;
	protected OctLink link;
	/**
	 * The icon is built during field initialisation, before the constructor sets the name,
	 * direction and node.
	 */
	protected OctPortIcon portIcon = new OctPortIcon(this);
	protected Vector variables = new Vector(5,5);
	protected OctPort childPort = null;
	protected OctPort parentPort = null;
	
	public OctPort ( String _name, int _direction, OctNode _node ) {
		setName(_name);
		setDirection(_direction);
		setNode(_node);
		// The offset is updated last, after the direction and node are set.
		portIcon.updateOffset();
	}
	
	public void setName(String _name) { name = _name; }
	
	public String getName() { return name; }

	public String getTag() { return getTag(direction); }
	
	public static String getTag( int _direction ) {
		if(_direction==INPUT) return "input";
		else if(_direction==OUTPUT) return "output";
		else return "UNKNOWN";
	}
	
	public String toString() { return getName(); }
	
	public void setNode(OctNode _node) { 
		// Moves the icon from the old node's icon to the new one, which requires each node
		// involved to have a non-null icon.
		if(node!=null) node.getNodeIcon().remove(getPortIcon());
		node = _node; 
		if(node!=null) node.getNodeIcon().add(getPortIcon());
	}
	
	public OctNode getNode() { return node; }

	public void setLink(OctLink _link) { 
		link = _link; 
		if(getDirection()==INPUT && node instanceof OctAlgorithmNode) {
			// Any exception from the channel refresh is printed and swallowed, so the link stays
			// set either way.
			try {
				// Will update input channels - i.e., channels to this node
				// upon change in port-link
				((OctAlgorithmNode)node).setInputChannels(false);
			} catch (Exception e) { e.printStackTrace(); }
		}
	}
	
	public OctLink getLink() { return link; }
	
	public OctPort getOppositePort() { 
		// The opposite end is found by direction, not identity, and an UNKNOWN direction gives
		// null from getPort.
		if(link!=null) return link.getPort(getOppositeDirection());
		else return null;
	}

	public void setDirection(int _direction) { 
		if(_direction==INPUT||_direction==OUTPUT) direction = _direction;
		else direction = UNKNOWN;
	}
	
	public int getDirection() { return direction; }

	public int getOppositeDirection() {
		if(direction==INPUT) return OUTPUT;
		else if(direction==OUTPUT) return INPUT;
		else return UNKNOWN;		
	}
	
	public void setPortIcon(OctPortIcon _portIcon) { portIcon = _portIcon; }
	
	public OctPortIcon getPortIcon() { return portIcon; }

	public void addVariable(OctVariable _variable) throws OctException {
		// Only a port with neither parent nor child holds variables, and a null variable throws
		// instead of being ignored.
		if(parentPort==null && childPort==null) {
			if(_variable!=null) variables.add(_variable);
			else throw new OctException("Null variable passed to addVariable");
		} else throw new OctException("addVariable not valid on parent or child ports");
	}
	
	public OctVariable getVariable(int _i) throws OctException { 
		if(parentPort==null && childPort==null) {
			if(_i<0 || _i>=variables.size()) return null;
			return (OctVariable)(variables.elementAt(_i));
		} else throw new OctException("getVariable not valid on parent or child ports");
	}
	
	public Vector getVariables() throws OctException { 
		if(parentPort==null && childPort==null) return variables;
		else throw new OctException("getVariables not valid on parent or child ports");
	}
	
	public Enumeration getVariablesEnumeration() throws OctException { 
		if(parentPort==null && childPort==null) return (variables.elements());
		else throw new OctException("getVariablesEnumeration not valid on parent or child ports");
	}
	
	public int getVariableCount() throws OctException { 
		if(parentPort==null && childPort==null) return (variables.size());
		else throw new OctException("getVariableCount not valid on parent or child ports");
	}
	
	public void deleteVariable(OctVariable _variable) throws OctException {
		if(parentPort==null && childPort==null) {
			if (_variable!=null) {
				_variable.setNode(null);
				variables.remove(_variable);
			}
		} else throw new OctException("deleteVariable not valid on parent or child ports");
	}
	
	public boolean hasVariable(OctVariable _variable) throws OctException {
		if(parentPort==null && childPort==null) {
			return variables.indexOf(_variable)>=0;
		} else throw new OctException("hasVariable not valid on parent or child ports");
	}
	
	// the child port is on the opposite side of this port
	public OctPort getChildPort() { return childPort; }

	/**
	 * The container goes at x 100 for an input port or 500 for an output port, and at y 50 plus 50
	 * per port of this direction on this node. For example, an input port on a node with two input
	 * ports gives (100, 150). Both this port and the new child become virtual, because childPort
	 * is set here and the child's parentPort below.
	 */
	public OctPort createChildPort() throws OctException {
		String childName = "child_of_"+getName(); 
		String childNodeName = "node_of_" + childName;
		int x=0, y=0, childDirection=0;
		
		if(direction==INPUT) { 
			x = 100;
			childDirection = OUTPUT;
		} else if(direction==OUTPUT) {
			x = 500;
			childDirection = INPUT;
		} else throw new OctException ("Unknown child port direction");
		y = 50 + 50*getNode().getPortCount(direction);
		
		// Create a new node to act as a container for the child port
		OctChildPortNode childNode = new OctChildPortNode(childNodeName,x,y);
		
		// Create the child port on the new node
		childPort = new OctPort(childName,childDirection,childNode);
		// The constructor already bound the port to childNode, so this only adds it to that node's
		// port list.
		childNode.addPort(childPort);

		childPort.setParentPort(this);
	    
		return childPort;
	}
	
	public OctPort getParentPort() { return parentPort; }

	public void setParentPort(OctPort _parentPort) { parentPort = _parentPort; }

	public boolean isVirtualPort() { return (childPort!=null || parentPort!=null); }

	/**
	 * A port with a parent follows the parent's link to its opposite end, and a port with a child
	 * follows the child's link. The end found is resolved again, so chains of pairs are followed,
	 * and a missing link gives null.
	 */
	public OctPort getRealPort() throws OctException {
		if(!isVirtualPort()) return this;
		
		if(parentPort!=null) {
			OctPort oppositePort = parentPort.getOppositePort();

			if(oppositePort!=null)  return oppositePort.getRealPort();
			else return null;
		}
		
		if(childPort!=null) {
			OctPort oppositePort = childPort.getOppositePort();
			if(oppositePort!=null) return oppositePort.getRealPort();
			else return null;
		}

		// Reached only if neither field is set, which isVirtualPort has already ruled out.
		throw new OctException("logic error in getRealPort");
	}

}
