/*
 * Represents one algorithm class in the library tree and holds what the factory reports about it:
 * the factory channel, the path name, the class name and the algorithm's property tables. The full
 * constructor has the factory client build an instance and takes its properties. When an "Icon"
 * property is present, it replaces the node icon with one decoded from that property, then reads
 * the property descriptions. addVariables later turns the input and output channel lists in those
 * properties into variables on a graph node, inputs first. Failures during construction are
 * reported to the tree rather than thrown.
 */
package com.tormerel.oct.gui;

import com.tormerel.algorithms.Algorithm;
import com.tormerel.algorithms.client.AlgorithmFactoryClient;
import com.tormerel.oct.elements.OctAlgorithmNode;
import com.tormerel.oct.elements.OctNode;
import com.tormerel.oct.elements.OctPort;
import com.rbnb.utility.Base64Decode;

import java.awt.Font;
import java.io.StringBufferInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The tree node that represents an algorithm.
 */

class OctAlgorithmTreeNode extends OctLibraryTreeNode {
	
	protected static final Font nodeFont = null;	// use default font
	protected static final String nodeIcon = "Images/algorithm2.gif";
	
	Hashtable properties;
	Hashtable propertiesInfo;
	String algorithmFactoryChannel;
	String pathName;
	String algorithmClass;
	
	protected static final boolean displayPropertiesInTree = false;
	
	public OctAlgorithmTreeNode(OctLibraryTree _tree,
			String _algorithmClass,
			String _nickName,
			String _pathName,
			AlgorithmFactoryClient _algorithmFactoryClient,
			String _algorithmFactoryChannel) {
		
		super(_tree, _nickName, nodeIcon, nodeFont, true);
		pathName = _pathName;
		algorithmFactoryChannel = _algorithmFactoryChannel;
		algorithmClass = _algorithmClass;
		
		// If createAlgorithm throws, both properties and propertiesInfo stay null; if a later step
		// such as the icon decoding fails, properties is set while propertiesInfo stays null.
		try {
			Algorithm algorithm = _algorithmFactoryClient
			.createAlgorithm(algorithmClass);

			properties = algorithm.getProperties();
			// the icon property holds a Base64 encoded image
			Object icon = properties.get("Icon");
			if ( icon != null ) {
				String imageString = icon.toString();
				StringBufferInputStream inputStream = new StringBufferInputStream(imageString);
				// The string is streamed through Base64Decode to raw bytes, which ImageIcon then
				// reads as image data.
				byte data[] = Base64Decode.decode(inputStream);
				ImageIcon image = new ImageIcon(data);
				if ( image != null ) {
					imageIcon = image;
					updateCursorIcon();
				}
			}
			propertiesInfo = algorithm.getPropertiesInfo();
		} catch (Exception e) {
			_tree.reportException(e);
			_tree.reportInfo("Failure creating algorithm: " + algorithmClass);
		}
	}
	
	/**
	 * This constructor sets none of the factory fields or property tables, so they stay null on
	 * nodes built this way.
	 */
	public OctAlgorithmTreeNode(OctLibraryTree _tree, String _name) {
		super(_tree, _name, nodeIcon, nodeFont, true);
	}
	
	/**
	 * Copies go through the name-only constructor, so a copy fetches nothing from the factory and
	 * carries no properties, path, channel or class.
	 */
	protected OctLibraryTreeNode copySelf() {
		return new OctAlgorithmTreeNode(octLibraryTree, (String) getUserObject());
	}
	
	/**
	 * Adds one child per key, labelled "key (value class) = value", and recurses into values that
	 * are themselves Hashtables. With a label, a "label = table" node is added first and the
	 * entries hang below it; with a null label they attach to the parent directly, which is how
	 * nested tables land under their own key node. For {a=1, b={c=2}} and no label, the parent
	 * gets "a (class java.lang.Integer) = 1" and a node for b whose child is "c (class
	 * java.lang.Integer) = 2".
	 */
	protected void displayHashTable(DefaultMutableTreeNode _parent, String _label, Hashtable _hashtable) {
		
		// don't display top level table if there is
		// no label
		
		DefaultMutableTreeNode node;
		if ( _label != null ) {
			node =
				new DefaultMutableTreeNode(_label + " = " + _hashtable.toString());
			_parent.add(node);
		} else {
			node = _parent;
		}
		
		// display all keys recursively
		
		Enumeration e = _hashtable.keys();
		while ( e.hasMoreElements() ) {
			Object key = e.nextElement();
			Object value = _hashtable.get(key);
			DefaultMutableTreeNode keyNode =
				new DefaultMutableTreeNode(key.toString() + " (" + value.getClass().toString() + ") = " +
						value.toString());
			node.add(keyNode);
			if ( value instanceof Hashtable ) {
				displayHashTable(keyNode, null, (Hashtable) value);
			}
		}
	}
	
	public void addVariables(OctNode _node, OctView _view) throws Exception {
		
		if ( !isAddableElement() ) {
			return;
		}
		
		Object inputChannelNames = properties.get("InputChannelNames");
		Object inputChannels = properties.get("InputChannels");
		Object outputChannelNames = properties.get("OutputChannelNames");
		Object outputChannels = properties.get("OutputChannels");
		
		// All four entries must be Vectors; a missing key yields null, which also fails
		// instanceof, so the method throws before adding any variable.
		if ( !(inputChannels instanceof Vector )) {
			throw new Exception("inputChannels not instanceof Vector");
		}
		if ( !(inputChannelNames instanceof Vector )) {
			throw new Exception("inputChannelNames not instanceof Vector");
		}
		if ( !(outputChannels instanceof Vector )) {
			throw new Exception("outputChannels not instanceof Vector");
		}
		if ( !(outputChannelNames instanceof Vector )) {
			throw new Exception("outputChannelNames not instanceof Vector");
		}
		
		// Inputs are added before outputs, so an error in the output lists can leave the input
		// variables already on the node.
		addVariables(_node,
				OctPort.INPUT,
				(Vector) inputChannelNames,
				(Vector) inputChannels);
		addVariables(_node,
				OctPort.OUTPUT,
				(Vector) outputChannelNames,
				(Vector) outputChannels);
	}
	
	public void addVariables(OctNode _node, int _direction, Vector _channelNames, Vector _channels) throws Exception {
		
		int nChannels = _channelNames.size();
		// The lengths are compared before the loop, so a mismatch throws without adding anything;
		// names [a, b] with channels [x] throw here.
		if ( nChannels != _channels.size() ) {
			throw new Exception("Channel names and channels not of equal length");
		}
		for ( int i = 0; i < nChannels; i++ ) {
			// Each name and channel pair is added with its list position, so index 0 pairs the
			// first name with the first channel.
			_node.addVariable(_direction,
					_channelNames.elementAt(i),
					_channels.elementAt(i),
					i);
		}
	}
	
	String getAlgorithmFactoryChannel() {
		return algorithmFactoryChannel;
	}
	
	String getPathName() {
		return pathName;
	}
	
	String getAlgorithmClass() {
		return algorithmClass;
	}
	
	/**
	 * The stored tables passed to copyPropertyTable here are null on nodes built by name only or
	 * whose algorithm creation failed.
	 */
	Hashtable getProperties() {
		return OctAlgorithmNode.copyPropertyTable(properties);
	}
	
	Hashtable getPropertiesInfo() {
		return OctAlgorithmNode.copyPropertyTable(propertiesInfo);
	}
	
}
