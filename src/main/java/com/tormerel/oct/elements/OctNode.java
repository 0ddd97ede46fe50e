/*
 * Abstract base for graph nodes, holding a name, an optional composite parent, a list of ports of
 * both directions, a node icon, and separate input and output variable lists. Ports added here are
 * bound to this node, and binding moves each port's icon into this node's icon. Variables belong
 * to the node per direction and can also be assigned to ports; an input variable counts as
 * available while no port of this node holds it. Subclasses supply the DOM type strings, while the
 * DOM name is built by joining parent names up to the document name.
 */
package com.tormerel.oct.elements;

import com.tormerel.oct.events.OctException;
import com.tormerel.oct.graphIcons.OctNodeIcon;

import java.util.Enumeration;
import java.util.Vector;

public abstract class OctNode {
	public OctNode ( String _name ) {
		setName ( _name );
		// The icon must exist before any port is added, because OctPort.setNode adds the port's
		// icon to this node's icon.
		nodeIcon = new OctNodeIcon ( this );
	}
	
	public void setName ( String _name ) { name = _name; }
	    
	public String getName () { return name; }

	public String toString () { return getName(); }
	
	public void setParent ( OctCompositeNode _parent ) { 
		parent=_parent;
		// Calls addChild only when the parent does not yet list this node, so repeated setParent
		// calls do not add it twice.
		if (parent!=null && !parent.hasChild (this)) parent.addChild (this); 
	}
	
	public OctCompositeNode getParent () { return parent; }

	public OctPort addInputPort ( String _portName ) throws OctException { return addPort(_portName, OctPort.INPUT); }
	
	public OctPort addOutputPort ( String _portName ) throws OctException { return addPort( _portName, OctPort.OUTPUT); }
	
	public OctPort addPort ( String _portName, int _direction ) throws OctException {
		// An empty name is replaced by one numbered after the existing ports of that direction;
		// for example, a node "f" with two input ports gets "f_input_3". A null name throws
		// NullPointerException here.
		if (_portName.equals("")) {
			int num = getPortCount(_direction)+1;
		    if ( _direction == OctPort.INPUT ) {
			    _portName = getName() + "_input_" + num;
		    } else if ( _direction == OctPort.OUTPUT ) {
			    _portName = getName() + "_output_" + num;
		    } else {
			    _portName = getName() + "_unknown_" + num;
		    }			
		}
		
		// The OctPort constructor already calls setNode with this node, so the addPort call below
		// only appends the port to the list.
		OctPort newPort = new OctPort( _portName, _direction, this );
		addPort ( newPort );
		return newPort;
	}
	
	public void addPort ( OctPort _port ) throws OctException { 
		if (_port!=null) {
			// There is no duplicate check, so adding the same port twice lists it twice.
			ports.add(_port); 
			if (_port.getNode() != this) _port.setNode (this);
		} else System.out.println("Null port passed to addPort");
	}
	
	public Enumeration getPorts () { return ports.elements(); }
	
	public OctPort getPort ( int _i ) { 
		if (_i<0 || _i>=ports.size()) return null;
		return (OctPort)(ports.elementAt(_i)); 
	}
	
	public int getPortCount () { return ports.size(); }

	/**
	 * Scans every port and counts those whose direction equals the argument, so an unknown
	 * direction counts ports stored as UNKNOWN.
	 */
	public int getPortCount ( int _direction ) { 
		int desiredPortCount = 0;
	    int portCount = getPortCount ();
	    for ( int i=0; i<portCount; i++) {
	    	OctPort port = getPort (i);
	    	if (port.getDirection () == _direction) desiredPortCount++;
	    }
	    return desiredPortCount;
	}
	
	public int getPortIndex ( OctPort _port ) throws OctException {
		if (_port==null) throw (new OctException ("null port"));
		int portCount = getPortCount ();
		for (int i=0; i<portCount; i++) if (getPort (i) == _port) return i;
		throw (new OctException ("port not found"));
	}
	
	public void deletePort ( OctPort _port ) { 
		if ( _port != null ) {
			// Clearing the port's node first removes its icon from this node's icon.
			_port.setNode (null);
			ports.remove (_port);
		}
	}
	
	/**
	 * Returns the first port whose link is the given link by reference, or null if none matches.
	 */
	public OctPort getPortConnectedTo ( OctLink _link ) throws OctException {
		if (_link==null) throw (new OctException ("Null link passed to getPortConnectedTo"));
		for ( Enumeration e=ports.elements (); e.hasMoreElements (); ) {
			OctPort port = (OctPort) (e.nextElement ());
			if ( port.getLink() == _link )	return port;
		}
		return null;
	}
	
	public void setNodeIcon ( OctNodeIcon _nodeIcon ) { nodeIcon = _nodeIcon; }
	
	public OctNodeIcon getNodeIcon () { return nodeIcon; }

	public void addInputVariable ( OctVariable _variable ) throws OctException {
	    addVariable ( _variable, OctPort.INPUT );
	}
	
	public void addOutputVariable ( OctVariable _variable ) throws OctException {
		addVariable ( _variable, OctPort.OUTPUT );
	}
	
	public void addVariable ( OctVariable _variable, int _direction ) { 
		if (_variable!=null) getVariables(_direction).add(_variable); 
		else System.out.println("Null variable passed to addVariable");
	}

	/**
	 * Input variables use the channel name as both names and have useFullName false; other
	 * directions take the full name from the value's text. Both objects must be non-null, since
	 * toString is called on each.
	 */
	public void addVariable ( int _direction, java.lang.Object _channelName, java.lang.Object _value, int _index ) {
		boolean useFullName = (_direction!=OctPort.INPUT);
		String name = _channelName.toString();
		String fullname = _value.toString();
		if (!useFullName) fullname=name;
		addVariable ( new OctVariable (name, fullname, this, useFullName, _index), _direction );
	}
	
	public void printVars () {
		System.err.println("***** Variables of "+getName()+" *****");
		System.err.println("   INPUTS:");
		printVars(OctPort.INPUT);
		System.err.println("   OUTPUTS:");
		printVars(OctPort.OUTPUT);
		System.err.println("************ END ***********");
	}
	
	public void printVars(int _dir) {
		int nvars = getVariableCount(_dir);
		for(int i=0;i<nvars;i++) {
			OctVariable var = getVariable(i,_dir);
			System.err.println("      "+var.getName()+", "+var.getFullName()+", "+var.getIndex());
		}
	}
	
	/**
	 * Returns the node's own vectors, so changes made by callers change the node; an unknown
	 * direction gives null.
	 */
	public Vector getVariables ( int _direction ) {
		if (_direction == OctPort.INPUT) return (inputVariables);
		else if(_direction == OctPort.OUTPUT) return (outputVariables);
		else return(null);
	}
	
	public Enumeration getVariablesEnumeration ( int _direction ) {
		return (getVariables (_direction).elements ());
	}
	
	public OctVariable getVariable ( int _i, int _direction ) {
		Vector variables = getVariables(_direction);
		if (_i<0 || _i>=variables.size()) return null;
		return (OctVariable)(variables.elementAt(_i));
	}
	
	/**
	 * Matches on each variable's stored index, not its list position; the first match wins and a
	 * miss throws instead of returning null.
	 */
	public OctVariable getVariableFromIndex ( int _index, int _direction ) throws OctException {
		if (_index<0) throw (new OctException ("Negative variable index"));
		Vector variables = getVariables(_direction);
		for ( Enumeration e=variables.elements (); e.hasMoreElements (); ) {
			OctVariable var = (OctVariable) (e.nextElement ());
			if (var.getIndex () == _index) return var;
		}
		throw (new OctException ("Variable not found for index = " + _index +
				" in " + getName ()));
	}
	
	public OctVariable getVariableFromForcedFullName ( String _fullName, int _direction ) throws OctException {
		if (_fullName==null) throw (new OctException ("Null fullName"));
		Vector variables = getVariables(_direction);
		for ( Enumeration e=variables.elements (); e.hasMoreElements (); ) {
			OctVariable var = (OctVariable) (e.nextElement ());
			if (var.getForcedFullName().equals(_fullName)) return var;
		}
		throw (new OctException ("Variable not found for full name = "+_fullName));		
	}
	
	public int getVariableCount ( int _direction ) {
		return (getVariables (_direction).size ());
	}
	
	/**
	 * The variable is first removed from each port of the same direction, then detached and
	 * dropped from the node's list. If such a port has a parent or child, its deleteVariable
	 * throws before the node's list is touched.
	 */
	public void deleteVariable ( OctVariable _variable, int _direction ) throws OctException {
		if (_variable!=null) {
			for(Enumeration e=ports.elements();e.hasMoreElements();) {
				OctPort port = (OctPort)(e.nextElement());
				if (port.getDirection()==_direction) port.deleteVariable(_variable);
			}
			_variable.setNode(null);
			getVariables(_direction).remove(_variable);
		}
	}

	/**
	 * For an input port, the result holds the input variables this port already has plus those no
	 * port holds; for example, with a, b and c where another port holds b, the result is a and c.
	 * An output port gets every output variable whatever it is assigned to. A null port or a port
	 * of another node gives an empty vector.
	 */
	public Vector getAvailableVariables( OctPort _port ) throws OctException {
		Vector vars = new Vector(5,5);
		if(_port==null || _port.getNode()!=this) return vars;
		int direction = _port.getDirection();
		int varCount = getVariableCount(direction);
		
		// Input ports
		if(direction==OctPort.INPUT) {
			for(int i=0;i<varCount;i++) {
				OctVariable var = getVariable(i,direction);
				// hasVariable throws OctException when the given port has a parent or child port.
				if(_port.hasVariable(var)||(!variableAssignedToPort(var))) {
					vars.add(var);
				}
			}
		}
		
		// Output ports
		else if(direction==OctPort.OUTPUT) {
			for(int i=0;i<varCount;i++) {
				vars.add(getVariable(i,direction));
			}
		}
		
		return vars;
	}
	
	public boolean hasAvailableVars(int _dir) throws OctException {
		int varCount = getVariableCount(_dir);
		for(int i=0;i<varCount;i++) 
			if(!variableAssignedToPort(getVariable(i,_dir))) return true;
		return false;		
	}
	
	public boolean hasAvailableInputVars() throws OctException { return hasAvailableVars(OctPort.INPUT); }
	
	public boolean hasAvailableOutputVars() throws OctException { return hasAvailableVars(OctPort.OUTPUT); }
	
	/**
	 * A port counts as free when it has the given direction and no link.
	 */
	public boolean hasAvailablePorts(int _dir) {
		int portCount = getPortCount();
		for(int i=0;i<portCount;i++) {
			OctPort port = getPort(i);
			if(port.getDirection()==_dir && port.getLink()==null) return true;
		}
		return false;		
	}
	
	public boolean hasAvailableInputPorts() { return hasAvailablePorts(OctPort.INPUT); }
	
	public boolean hasAvailableOutputPorts() { return hasAvailablePorts(OctPort.OUTPUT); }
	
	/**
	 * Throws OctException as soon as it reaches a port that has a parent or child, because
	 * OctPort.hasVariable refuses those ports.
	 */
	boolean variableAssignedToPort(OctVariable _var) throws OctException {
		int portCount = getPortCount();
		for ( int j=0; j<portCount; j++ ) {
			if(getPort(j).hasVariable(_var)) return true;
		}
		return false;
	}

	public static String getRootSystemDomType() {
	    return ("ohm:mainSystem");
	}
	
	public abstract String getSystemDomType() throws OctException;

	public abstract String getChildSystemDomType() throws OctException;

	public static String getRootSystemDomName( OctDocument _octDocument ) {
		return (_octDocument.getName());
	}
	
	/**
	 * Builds a slash-separated path from the document name down through each parent; for example,
	 * document "doc", parent "p" and node "n" give "doc/p/n".
	 */
	public String getSystemDomName( OctDocument _octDocument ) {
		if(getParent()==null) return getRootSystemDomName(_octDocument) + "/" + getName();
		else return getParent().getSystemDomName(_octDocument) + "/" + getName();
	}
	
	/**
	 * Field initialisers run before the constructor body, so the port and variable vectors already
	 * exist when the constructor runs; each vector starts with room for 5 and grows by 5.
	 */
	protected String name;
	protected OctCompositeNode parent;
	protected Vector ports = new Vector (5,5);
	protected OctNodeIcon nodeIcon;
	protected Vector inputVariables = new Vector (5,5), outputVariables = new Vector (5,5);

}
