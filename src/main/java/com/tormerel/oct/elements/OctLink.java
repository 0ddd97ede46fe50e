package com.tormerel.oct.elements;

import com.tormerel.oct.graphIcons.OctLinkIcon;

public class OctLink {
	public static final String domType = "ohm:link";
	protected String name;
	protected OctPort inputPort;
	protected OctPort outputPort;
	
	protected OctLinkIcon linkIcon;

	public OctLink(String _name, OctPort _outputPort, OctPort _inputPort) {
		// The icon is handed this link before any port is set, so both ports are still null at
		// that moment.
		this.linkIcon = new OctLinkIcon(this);
		setName(_name);
		setInputPort(_inputPort);
		setOutputPort(_outputPort);	    
	}
	
	public void setName(String _name) { name = _name; }
	
	public String getName() {
		OctLink realLink = getRealLink();
		if(realLink==this) return name;
		return realLink.getName();
	}

	/**
	 * The output end is checked first, so when both ends have parent ports only the output
	 * direction is followed.
	 */
	public OctLink getRealLink() {
		if(outputPort!=null && outputPort.getParentPort()!=null) return getRealLink(OctPort.OUTPUT); 
		if(inputPort!=null && inputPort.getParentPort()!=null) return getRealLink(OctPort.INPUT); 
		return this;
	}
	
	/**
	 * Expects the port in this direction to be non-null, since getParentPort is called on it
	 * directly. The recursion repeats through each parent port's link in the same direction until
	 * a port has no parent or a parent has no link.
	 */
	public OctLink getRealLink(int _direction) {
		OctPort parentPort = getPort(_direction).getParentPort();
		if(parentPort==null) return this;
		
		OctLink parentLink = parentPort.getLink();
		if(parentLink==null) return this;

		return parentLink.getRealLink(_direction);
	}
	
	public String toString() { return getName(); }
	
	public void setInputPort(OctPort _port) { 
		inputPort = _port; 
		if(inputPort!=null) {
			inputPort.setDirection(OctPort.INPUT);
			// Skipping the call when the port already points here avoids re-running setLink, which
			// for an input port on an algorithm node refreshes that node's input channels.
			if(inputPort.getLink()!=this) inputPort.setLink(this);
		}
	}

	public void setOutputPort(OctPort _port) { 
		outputPort = _port; 
		if(outputPort!=null) {
			outputPort.setDirection(OctPort.OUTPUT);
			if(outputPort.getLink()!=this) outputPort.setLink(this);
		}
	}
	
	public void setPort(OctPort _port, int _direction) { 
		if(_direction==OctPort.INPUT) setInputPort(_port); 
		else if(_direction==OctPort.OUTPUT) setOutputPort(_port); 
		else System.out.println("Unknown direction passed to setPort");
	}

	public OctPort getInputPort() { return inputPort; }
	
	public OctPort getOutputPort() { return outputPort; }

	/**
	 * Ends are matched by reference, and a port that is neither end gives null.
	 */
	public OctPort getOppositePort(OctPort _port) { 
		if(_port==outputPort) return inputPort;
		else if(_port==inputPort) return outputPort;
		else return null;
	}

	public OctPort getPort(int _direction) { 
		if(_direction==OctPort.INPUT) return getInputPort(); 
		else if(_direction==OctPort.OUTPUT) return getOutputPort(); 
		else {
			System.out.println("Unknown direction passed to getPort");
			return null;
		}
	}
	
	public OctNode getInputNode() { 
		if(inputPort!=null) return inputPort.getNode();
		else return null;
	}
	
	public OctNode getOutputNode() { 
		if(outputPort!=null) return outputPort.getNode();
		else return null;
	}
	
	public void setLinkIcon(OctLinkIcon _linkIcon) { linkIcon = _linkIcon; }
	
	public OctLinkIcon getLinkIcon() { return linkIcon; }
	
	public OctNode getNode(int _direction) {
	    if(_direction == OctPort.INPUT) return getInputNode();
	    else if(_direction == OctPort.OUTPUT) return getOutputNode();
		else {
			System.out.println("Unknown direction passed to getNode");
			return null;
		}
	}
	
}
