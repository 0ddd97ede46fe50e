/*
 * Represents a named variable attached to a sensor or algorithm node. It resolves the data channel
 * that the variable reads or writes, then searches a document's node tree for the nodes that
 * produce or consume that channel. getDataChannel is the central step: findParents and
 * findUsedByNodes each compute it once. They then compare it with the channel of each output
 * variable of sensor nodes, or each input variable of algorithm nodes, recursing through composite
 * nodes. The index is consulted only when the node is an algorithm node.
 */
package com.tormerel.oct.elements;

import com.tormerel.oct.events.OctException;

import java.util.Enumeration;
import java.util.Vector;

public class OctVariable {

	public OctVariable(String _name, String _fullName, OctNode _node, boolean _useFullName, int _index) { 
		setName(_name); 
		setFullName(_fullName); 
		setNode (_node); 
		useFullName = _useFullName;
		index = _index;
	}

	public void setName(String _name) { name = _name; }
	
	public String getName() { return name; }

	public void setFullName(String _fullName) { fullName = _fullName; }

	/**
	 * With the flag set and an algorithm node attached, the node's output channel path is
	 * prepended, so path P and stored name F give P+F; otherwise the stored full name is returned
	 * as is.
	 */
	public String getFullName() { 
		if (useFullName && node instanceof OctAlgorithmNode) {
		    return (((OctAlgorithmNode)node).getOutputChannelPath ())+fullName;
		} else return fullName;
	}
	
	/**
	 * Returns the stored full name without the prefix that getFullName may add.
	 */
	public String getForcedFullName() { return fullName; }

	public void setNames(String _name, String _fullName) {
		setName(_name);
		setFullName(_fullName);
	}
	
	/**
	 * Because the display text follows the same flag, a flagged variable on an algorithm node
	 * prints with its output channel path.
	 */
	public String toString() { 
		if(useFullName) return getFullName();
		else return getName();
	}
	
	public boolean usingFullName() { return useFullName; }

	public void setNode(OctNode _node) { node = _node; }	

	public OctNode getNode() { return node; }

	public int getIndex() { return index; }
	
	/**
	 * Sensor variables use their full name as the channel; algorithm variables are matched by
	 * identity (==) against the node's variable at this index.
	 */
	public String getDataChannel() throws OctException {
	    if (node==null) throw (new OctException ("getDataChannel called with null node"));
	    if (node instanceof OctSensorNode) {
		return (getFullName ());
	    } else if (node instanceof OctAlgorithmNode) {
		// could be output (or input) of the algorithm node
		OctAlgorithmNode algNode = (OctAlgorithmNode) node;
		if (index<0)  throw (new OctException ("getDataChannel called with negative index"));
		// Any exception from the output lookup is swallowed, so a variable that is not the output
		// at this index falls through to the input check.
		try {
		    OctVariable output = algNode.getVariableFromIndex (index, OctPort.OUTPUT);
		    if (output == this) return (getFullName ());
		} catch (OctException e) { };
		OctVariable input = algNode.getVariableFromIndex (index, OctPort.INPUT);
		if (input == this) {
		    // An input's channel is the node's input channel entry at the same index, not the
		    // variable's own name.
		    return (algNode.getInputChannels ().elementAt (index).toString ());
		} else throw (new OctException ("getDataChannel did not find algorithm variable"));
	    } else throw (new OctException ("getDataChannel called for unspecified class"));
	}

	/**
	 * A variable on a node that is neither an algorithm nor a sensor node gets an empty vector.
	 */
	public Vector findParents (OctDocument _document) throws OctException {
	    	// Looks for nodes (either sensor or algorithm) that produce the data channel
		Vector parents = new Vector(1,1);
		if (node instanceof OctAlgorithmNode) {
		    // The algorithm node itself is the parent
		    parents.add (node);
		} else if (node instanceof OctSensorNode) {
		    String dataChannel = getDataChannel ();
		    // Look at all of the sensor nodes and see if they produce the channel
			for (Enumeration e=_document.getTopLevelNodes (); e.hasMoreElements (); ) {
				findParentSensors (parents, (OctNode) (e.nextElement ()), dataChannel);
			}
		}
		
		return parents;
	}
	
	/**
	 * Returns after the first matching output, so a sensor is added at most once per visit; other
	 * node kinds are ignored.
	 */
	public void findParentSensors (Vector _parents, OctNode _node, String _dataChannel) throws OctException {
		if (_node instanceof OctCompositeNode) {
			OctCompositeNode compositeNode = (OctCompositeNode) _node;
			for (Enumeration e=compositeNode.getChildren (); e.hasMoreElements (); ) {
				findParentSensors (_parents, (OctNode) (e.nextElement ()), _dataChannel);
			}
		} else if (_node instanceof OctSensorNode) {
			OctSensorNode sensorNode = (OctSensorNode) _node;
			for (Enumeration e=sensorNode.getVariablesEnumeration (OctPort.OUTPUT); e.hasMoreElements (); ) {
				String currChannel = ((OctVariable) (e.nextElement ())).getDataChannel ();
				if (_dataChannel.equals (currChannel)) {
					_parents.add (sensorNode);
					return;
				}
			}
		}
	}

	/**
	 * Throws through getDataChannel when the node is null or of another kind.
	 */
	public Vector findUsedByNodes (OctDocument _document) throws OctException {
		Vector usedByNodes = new Vector(1,1);
		
		String dataChannel = getDataChannel ();
		for (Enumeration e=_document.getTopLevelNodes (); e.hasMoreElements (); ) {
			findUsedByAlgNodes (usedByNodes, (OctNode) (e.nextElement ()), dataChannel);
		}
		
		return usedByNodes;
	}
	
	/**
	 * Returns after the first matching input, so each algorithm node is added at most once per
	 * visit.
	 */
	public void findUsedByAlgNodes (Vector _usedByNodes, OctNode _node, String _dataChannel) throws OctException {
		if (_node instanceof OctCompositeNode) {
			OctCompositeNode compositeNode = (OctCompositeNode) _node;
			for (Enumeration e=compositeNode.getChildren (); e.hasMoreElements (); ) {
				findUsedByAlgNodes (_usedByNodes, (OctNode) (e.nextElement ()), _dataChannel);
			}
		} else if (_node instanceof OctAlgorithmNode) {
			OctAlgorithmNode algNode = (OctAlgorithmNode) _node;
			for (Enumeration e=algNode.getVariablesEnumeration (OctPort.INPUT); e.hasMoreElements (); ) {
				String currChannel = ((OctVariable) (e.nextElement ())).getDataChannel ();
				if (_dataChannel.equals (currChannel)) {
					_usedByNodes.add (algNode);
					return;
				}
			}
		}
	}
	
	protected String name, fullName;
	protected OctNode node;
	protected boolean useFullName;
	protected int index;
}
