package com.tormerel.oct.elements;

import com.tormerel.algorithms.Algorithm;
import com.tormerel.algorithms.client.AlgorithmFactoryClient;
import com.tormerel.oct.events.OctAlgorithmPropsChangedException;
import com.tormerel.oct.events.OctException;
import com.tormerel.oct.graphIcons.OctNodeIcon;
import com.rbnb.plugins.RPCException;
import com.rbnb.sapi.Sink;

import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A blockDiagram node that wraps an algorithm on an RBNB server.
 */

public class OctAlgorithmNode extends OctNode {
	/**
	 * OctAlgorithmNode constructor
	 * @param _name String - name of the node
	 * @param _rbnbServerPath String - RBNB server path
	 * @param _algorithmClass String - Java class of the algorithm
	 * @param _algorithmFactoryChannel String - channel for contacting algorithm factory
	 * @param _properties Hashtable - properties of the algorithm
	 * @param _propertiesInfo Hashtable - information about the properties
	 * @param _subscribe String - subscription start, may be null
	 */
	public OctAlgorithmNode(String _name, String _rbnbServerPath, String _algorithmClass,
							String _algorithmFactoryChannel, Hashtable _properties, Hashtable _propertiesInfo, String _subscribe) {
		// The name is applied again once properties is assigned, because setName only writes
		// NAME_KEY into an existing table.
		super(_name);
		rbnbServerPath = _rbnbServerPath;
		nodeIcon.setShape(OctNodeIcon.ROUNDED_RECTANGLE, 10);

		// Set the size and location of the icon

		int x = 0;		// x center
		int y = 0;		// y center
		int height = 70;
		int width = 70;
		// The 70 by 70 icon is centred on the origin, so its bounds are (-35, -35, 70, 70).
		nodeIcon.setBounds(new Rectangle(x-width/2, y-height/2, width, height));

		algorithmClass = _algorithmClass;
		algorithmFactoryChannel = _algorithmFactoryChannel;
		properties = _properties;
		propertiesInfo = _propertiesInfo;
		setName(_name);
		// _properties must be non-null when _subscribe is given, because the start is stored in
		// that table.
		if (_subscribe != null)
			setSubscriptionStart(_subscribe);
		} // OctAlgorithmNode

	/**
	 * A subsystem node starts with no name and no properties; configureSubsystemAlgorithm fills
	 * them in.
	 */
	public OctAlgorithmNode(OctCompositeNode _subsystemNode) {
		super(null);
		subsystemNode = _subsystemNode;
		}

	void setSubscriptionStart(String _subscriptionStart) {
		properties.put(SUBSCRIBE_KEY, _subscriptionStart);
	}

	String getSubscriptionStart() {
		return (String) properties.get(SUBSCRIBE_KEY);
	}

	public void OpenRBNBConnections(Sink _sink, String _serverAddress) throws Exception {
		if (algorithmClass == null)
			throw new OctException("Algorithm class is null for " + getName());
		// algorithmClass must be set first; a factory that returns null is reported as an error
		// rather than left for start or reset to meet.
		algorithmFactory = new AlgorithmFactoryClient(_sink, algorithmFactoryChannel);
		algorithm = algorithmFactory.createAlgorithm(algorithmClass);
		if (algorithm==null) throw new OctException("Algorithm factory returned null algorithm for " + algorithmClass);
		} // OpenRBNBConnections

	/**
	 * This only drops the references and makes no call on the algorithm.
	 */
	public void CloseRBNBConnections() throws Exception {
		algorithm=null;
		algorithmFactory=null;
		}

	public boolean start() throws Exception {
		if (algorithm == null)
			throw new OctException("Algorithm is null for " + getName());
		return algorithm.start();
		} // start

	public boolean reset() throws Exception {
		if (algorithm == null)
			throw new OctException("Algorithm is null for " + getName());
		return algorithm.reset();
		} // reset

	/**
	 * Unlike start and reset, stopping a node that has no algorithm or whose algorithm is idle
	 * succeeds without error.
	 */
	public boolean stop() throws Exception {
		if (algorithm == null)
			return true;
		if (!algorithm.isRunning())
			return true;
		return algorithm.stop();
		} // stop

	public void setRbnbProperty() throws OctException {
		throw new OctException("RBNB property is read-only");
		} // setRbnbProperty

	public static void displayProps(Hashtable props,String title) {
		System.err.println("\n   >>> "+title+" <<<");
		Enumeration e = props.keys();
		while (e.hasMoreElements()) {
			Object property = e.nextElement();
			Object propertyValue;
			// The icon value is masked as "..." rather than printed in full.
			if (property.toString().equals(ICON_KEY))
				propertyValue = "...";
			else
				propertyValue=props.get(property);
			System.err.println("\t"+property.toString() + " = "+propertyValue.toString());

		}
		System.err.println("\n");
	}

	/**
	 * Sets the properties of the algorithm. This ensures that the algorithms properties and the
	 * node's properties are in agreement.
	 */
	public boolean setProperties(boolean _enforcePortMaps) throws RPCException, OctException, OctAlgorithmPropsChangedException {
		// We have to set the node's properties before we set the algorithm properties

		if (algorithm == null)
			throw new OctException("Algorithm is null for " + getName());
		// For a plain node the input channels are rebuilt from the current links before anything
		// is sent. A subsystem node keeps the input channels it already holds.
		if (subsystemNode == null)
			setInputChannels(_enforcePortMaps);
		Hashtable myProps = getProperties();

		// If the algorithm rejects the table, the node adopts the algorithm's properties and info,
		// rebuilds its variables, and throws. So this method only returns when isOK is true.
		boolean isOK = algorithm.setProperties(myProps);
		if (!isOK) {
			System.err.println("!isOK: ABOUT TO setProperties");

			// The algorithm rejected our properties, so take over the algorithm's values
			setProperties(algorithm.getProperties());
			setPropertiesInfo(algorithm.getPropertiesInfo());

			// Create or delete variables if necessary

			try {
				verifyVariablesFromProperties();
			} catch(OctException exc) {
				throw exc;
			}

			throw new OctAlgorithmPropsChangedException("Properties of " + getName() + " changed?");
			}

		return isOK;
		} // setProperties

	/**
	 * This method ensures that the input and output channel vectors in the properties hashtable of the node
	 * agree with the actual variables in the node.
	 * @return Returns true if variables needed to be adjusted
	 * @throws OctException
	 */
	public boolean verifyVariablesFromProperties() throws OctException {
		boolean changed = false;

		if (verifyVariablesFromProperties(OctPort.INPUT))
			changed = true;

		if (verifyVariablesFromProperties(OctPort.OUTPUT))
			changed = true;

		return changed;
		} // verifyVariablesFromProperties

	/**
	 * Variables are added for every channel index that has none, and removed when their index is
	 * at or past the channel count. For example, going from 3 channels to 2 deletes the variable
	 * at index 2.
	 */
	public boolean verifyVariablesFromProperties(int _direction) throws OctException {
		boolean changed = false;
		Vector channels, channelNames;

		if (_direction == OctPort.INPUT) {
			channels = getInputChannels();
			channelNames = getInputChannelNames();
			}
		else {
			channels = getOutputChannels();
			channelNames = getOutputChannelNames();
			}

		// Create variables if they are needed

		int nChannels = channels.size();

		for (int i=0; i<nChannels; i++) {
			boolean addvar = false;
			try {
				if (getVariableFromIndex(i, _direction) == null)
					addvar = true;
			}
			catch (OctException _exc) {
				addvar = true;
			}
			if (addvar) {
				changed = true;
				// The names vector must have at least as many entries as the channels vector.
				addVariable(_direction, channelNames.elementAt(i), channels.elementAt(i), i);

			}
		} // for each channel

		// Delete variables if necessary

		Vector vars = getVariables(_direction);
		// Deletions are gathered first so the variable vector is not changed while it is being
		// enumerated.
		Vector deleteVars = new Vector(5, 5);
		Enumeration e = vars.elements();

		while (e.hasMoreElements()) {
			OctVariable var = (OctVariable) e.nextElement();

			if (var.getIndex() >= nChannels)
				deleteVars.add(var);
			} // for each variable

		Enumeration e1 = deleteVars.elements();

		while (e1.hasMoreElements()) {
			changed = true;
			deleteVariable((OctVariable) e1.nextElement(), _direction);
			}

		return changed;
		} // verifyVariablesFromProperties

	/**
	 * Sets the input channel names and input channels from the port maps..
	 */
	public void setInputChannels(boolean _enforcePortMaps) throws OctException {
		// This is the stored vector, not a copy, so the changes below are made in place.
		Vector inputChannels = (Vector) properties.get(INPUT_CHANNELS_KEY);

		// Every input starts as NULL_KEY, so an input whose port has no link stays NULL.
		setChannelsToNULL(inputChannels);

		// Get number of ports
		int portCount = getPortCount();

		for (int i=0; i<portCount; i++) {
			//
			//       link.port0 ##----> link.port1 --- block.port_i
			//
			OctPort inputPort = getPort(i);

			// If the port is not an input port, we skip it

			if (inputPort.getDirection() != OctPort.INPUT)
				continue;

			// If the port is not linked to a second port, go to next port

			OctLink link = inputPort.getLink();

			if (link == null) continue;

			OctPort outputPort = link.getPort(OctPort.OUTPUT);
			if (outputPort == null) continue;
			// The link's output end is resolved to its real port before variables are read from
			// it.
			outputPort = outputPort.getRealPort();
			if (outputPort == null) continue;
			int inputPortVars = inputPort.getVariableCount();
			int outputPortVars = outputPort.getVariableCount();
			if (_enforcePortMaps && inputPortVars != outputPortVars) {
				throw new OctException("Unequal number of port variables for " + link.getName());
				}
			// Variable j of the input port takes the full name of variable j of the output port,
			// stored at the input variable's index. Without enforcement, unequal counts map only
			// the shared prefix; for example, 3 against 2 maps j = 0 and 1.
			for (int j=0; j<inputPortVars && j<outputPortVars; j++) {
				inputChannels.set(inputPort.getVariable(j).getIndex(),
						outputPort.getVariable(j).getFullName());
			}
			} // for each port

		properties.put(INPUT_CHANNELS_KEY, inputChannels);

		// With enforcement, any input left unlinked fails the whole node.
		if (_enforcePortMaps && hasNULLChannels(inputChannels))
			throw new OctException("Inputs of " + getName() + " not fully specified!");
		} // setInputChannels

	protected void setChannelsToNULL(Vector _channels) {
		// Set all input channels to null

		int nChannels = _channels.size();
		for (int i=0; i<nChannels; i++)
			_channels.set(i, NULL_KEY);
		} // setChannelsToNULL


	/**
	 * This works on a copy and stores it through setProperties, which copies it again and
	 * reapplies the output names.
	 */
	public void setInputChannelsToNULL() throws OctException {
		Hashtable props = getProperties();
		Vector inputChannels = (Vector) props.get(INPUT_CHANNELS_KEY);
		setChannelsToNULL(inputChannels);
		props.put(INPUT_CHANNELS_KEY, inputChannels);
		setProperties(props);
	} // setInputChannelsToNULL

	/**
	 * Any element whose string form is "NULL" counts.
	 */
	protected boolean hasNULLChannels(Vector _channels) {
		Enumeration e = _channels.elements();

		// Look for any NULL channel

		while(e.hasMoreElements())
			if (e.nextElement().toString().equals(NULL_KEY))
				return true;

		return false;
		} // hasNULLChannels

	/**
	 * Matching is checked in both directions so that keys found only in the second table also
	 * count as a difference.
	 */
	protected boolean propertiesAreSame(Hashtable _props1, Hashtable _props2) throws OctException {
		if (!propertiesMatch(_props1, _props2)) {
			return false;
			}
		if (!propertiesMatch(_props2, _props1)) {
				return false;
			}
		return true;
		} // propertiesAreSame

	protected boolean propertiesMatch(Hashtable _props1, Hashtable _props2) throws OctException {
		Enumeration e = _props1.keys();
		while (e.hasMoreElements()) {
			Object property = e.nextElement();
			Object propertyValue1 = _props1.get(property);
			Object propertyValue2 = _props2.get(property);
			if (propertyValue1 == null) {
				if (propertyValue2 != null)
					return false;
				}
			else if (propertyValue2 == null)
				return false;
			if (propertyValue1 instanceof Hashtable) {
				if (propertyValue2 instanceof Hashtable) {
					if (!propertiesAreSame((Hashtable) propertyValue1, (Hashtable) propertyValue2))
						return false;
					}
				else
					return false;
				}
			else {
				// Values other than Hashtables are compared by their string form, ignoring case,
				// so a Vector is compared by its toString.
				if (!propertyValue1.toString().equalsIgnoreCase(propertyValue2.toString()))
					return false;
				} // compare property
			} // for each property

		return true;
		} // propertiesMatch

	public static void printHashtable(Hashtable _props) {
		printHashtable(_props, false);
		} // printHashtable

	/**
	 * Nested tables print with a three-space indent, but every deeper level uses that same single
	 * indent.
	 */
	public static void printHashtable(Hashtable _props, boolean _indent) {
		Enumeration e = _props.keys();

		while (e.hasMoreElements()) {
			Object property = e.nextElement();
			Object propertyValue=_props.get(property);
			String indent = _indent ? "   " : "";

			if (propertyValue instanceof Hashtable) {
				System.err.println(indent + property.toString() + " = ");
				printHashtable((Hashtable) propertyValue, true);
				}
			else {
				if (property.toString().equals(ICON_KEY))
					propertyValue = "...";
				System.err.println(indent + property.toString() + " = " + propertyValue.toString());
				} // some non-Hashtable object
			} // while more keys

		} // printHashtable

	public void setName(String _name) {
		super.setName(_name);
		if (properties!=null)  // properties may not exist yet during construction
			properties.put(NAME_KEY, _name);
		}

	/**
	 * The table must contain NAME_KEY. For a plain node, each existing output variable is renamed
	 * from the OUTPUT_CHANNELS_KEY entry at its index, and indices with no variable are skipped.
	 */
	public void setProperties(Hashtable _properties) throws OctException {
		properties = copyPropertyTable(_properties);
		setName(properties.get(NAME_KEY).toString());
		if (subsystemNode == null) {
			Vector outputChannelNames = (Vector) properties.get(OUTPUT_CHANNELS_KEY);
			int nChannels = outputChannelNames.size();
			for (int i=0; i<nChannels; i++) {
				String name = outputChannelNames.elementAt(i).toString();
				OctVariable var;
				try {
					var = getVariableFromIndex(i, OctPort.OUTPUT);
				} catch (OctException e) {
					var = null;
				}
				if (var != null)
					var.setNames(name, name);
			}
		}
	} // setProperties

	public void setPropertiesInfo(Hashtable _propertiesInfo) throws OctException {
		propertiesInfo = copyPropertyTable(_propertiesInfo);
		} // setPropertiesInfo

	public String getSystemDomType() throws OctException {
		return domType;
		} // getSystemDomType

	public String getChildSystemDomType() throws OctException {
		return "algorithm";
		} // getChildSystemDomType

	public Hashtable getProperties() {
		return copyPropertyTable(properties);
		} // getProperties

	/**
	 * These getters return null before properties exist, and otherwise a fresh Vector, so callers
	 * cannot resize the stored one.
	 */
	public Vector getInputChannelNames() {
		if (properties == null)
			return null;
		return new Vector((Vector) properties.get(INPUT_NAMES_KEY));
		} // getInputChannelNames

	public Vector getOutputChannelNames() {
		if (properties == null)
			return null;
		return new Vector((Vector) properties.get(OUTPUT_NAMES_KEY));
		} // getOutputChannelNames

	public Vector getInputChannels() {
		if (properties == null)
			return null;
		return new Vector((Vector) properties.get(INPUT_CHANNELS_KEY));
		} // getInputChannels

	public Vector getOutputChannels() {
		if (properties == null)
			return null;
		return new Vector((Vector) properties.get(OUTPUT_CHANNELS_KEY));
		} // getOutputChannels

	public Vector getInputChannelsInfo() {
		if (properties == null || propertiesInfo == null)
			return null;
		return new Vector((Vector)propertiesInfo.get(INPUT_CHANNELS_KEY));
		} // getInputChannelsInfo

	public Vector getOutputChannelsInfo() {
		if (properties == null || propertiesInfo == null)
			return null;
		return new Vector((Vector)propertiesInfo.get(OUTPUT_CHANNELS_KEY));
		} // getOutputChannelsInfo

	public Hashtable getPropertiesInfo() {
		return copyPropertyTable(propertiesInfo);
		} // getPropertiesInfo

	// The algorithm node hands out copies of its property hashtable so that a caller
	// editing the returned table cannot change the node's own properties. The copy is
	// deep because the property hashtable may contain other hashtables (subvariables).

	public static Hashtable copyPropertyTable(Hashtable props) {
		// Vectors are copied one level deep only, so their elements are shared with the source
		// table.
		if (props==null) return null;
		Hashtable copyOfProps=new Hashtable();
		Enumeration e = props.keys();

		while (e.hasMoreElements()) {
			Object key = e.nextElement();
			Object value = props.get(key);

			if (value instanceof Hashtable) {
				Hashtable childProps = (Hashtable) value;
				copyOfProps.put(key, copyPropertyTable(childProps));
				}
			else if (value instanceof Vector) {
				// Copy the vector's elements into a new vector so that changes to one
				// vector are not reflected in the other.

				Vector childProps = (Vector) value;
				Vector newProps = new Vector(childProps.size());
				Enumeration ev = childProps.elements();

				while (ev.hasMoreElements())
					newProps.add(ev.nextElement());

				copyOfProps.put(key, newProps);
				} // Vector property
			else
				copyOfProps.put(key, value);
			}

		return copyOfProps;
		} // copyPropertyTable

	public String getAlgorithmClass() {
		return algorithmClass;
		} // getAlgorithmClass

	public String getAlgorithmFactoryChannel() {
		return algorithmFactoryChannel;
		} // getAlgorithmFactoryChannel

	public String getRbnbServerPath() {
		return rbnbServerPath;
		} // getRbnbServerPath

	/**
	 * For example, server path "/srv" and name "A" give "/srv/A/", to which a child's status
	 * channel name is appended.
	 */
	public String getOutputChannelPath() {
		return rbnbServerPath + "/" + getName() + "/";
		} // getOutputChannelPath

	public boolean configureSubsystemAlgorithm(String _serverIPAddress) throws Exception {
		int i;

		// Remove any previous information from the last time

		while(getVariable(0, OctPort.INPUT) != null) deleteVariable(getVariable(0, OctPort.INPUT), OctPort.INPUT);
		while(getVariable(0, OctPort.OUTPUT) != null)  deleteVariable(getVariable(0, OctPort.OUTPUT), OctPort.OUTPUT);

		rbnbServerPath = null;
		algorithmClass = null;
		algorithmFactoryChannel = null;
		properties = null;
		propertiesInfo = null;
		algorithm = null;

		if (subsystemNode == null)
			throw new OctException("null subsystemNode for configureSubsystemAlgorithm");

		// How many child algorithm nodes do we have?

		Vector algNodes = subsystemNode.getChildAlgorithmNodes();
		int nAlgNodes = algNodes.size();
		// A subsystem with no algorithm nodes among its children has nothing to run.
		if (nAlgNodes == 0) {
			return false;
			}

		OctAlgorithmNode childAlgorithmNode = (OctAlgorithmNode) algNodes.elementAt(0);

		// Take server and factory information from the first child

		rbnbServerPath = childAlgorithmNode.getRbnbServerPath();

		algorithmClass = "com.tormerel.algorithms.server.Subsystem";

		algorithmFactoryChannel = childAlgorithmNode.getAlgorithmFactoryChannel();

		// Make a connection to get the algorithm factory

		Sink sink = new Sink();
		// This temporary sink is closed in the finally block even if creating or configuring the
		// algorithm throws.
		sink.OpenRBNBConnection(_serverIPAddress, "temp");
		try {
			AlgorithmFactoryClient algorithmFactoryClient
					= new AlgorithmFactoryClient(sink, algorithmFactoryChannel);

			// Create a subsystem algorithm to talk to

			algorithm = algorithmFactoryClient.createAlgorithm(algorithmClass);
			properties = algorithm.getProperties();

			// Set the name to be the same as the subsystem node's name
			//
			setName(subsystemNode.getName());

			// The first child must have a subscription start, because Hashtable rejects a null
			// value.
			setSubscriptionStart(childAlgorithmNode.getSubscriptionStart());

			// Tell the subsystem algorithm how many inputs it has
			properties.put("nInputs", String.valueOf(nAlgNodes));
			// A rejected nInputs makes setProperties adopt the algorithm's table and then throw,
			// so the exception is ignored and the adopted table is used below.
			try {
				setProperties(false);
			} catch (Exception e) {}

			// Point the subsystem's input channels at each child's status channel
			//
			Vector inputChannels = getInputChannels();
			for (i=0; i<nAlgNodes; i++) {
				OctAlgorithmNode algNode = (OctAlgorithmNode) algNodes.elementAt(i);

				// The vector must already hold nAlgNodes entries. Child "A" on "/srv" gives
				// "/srv/A/status".
				inputChannels.set(i, algNode.getOutputChannelPath() + STATUS_KEY);
				}
			properties.put(INPUT_CHANNELS_KEY, inputChannels);
			// Unlike the first call, failures here propagate to the caller.
			setProperties(false);
			verifyVariablesFromProperties();

			// Let go of algorithm so we can re-create it fresh from the properties next time

			algorithm=null;
			}
		finally {
			// Close the connection to the factory

			sink.CloseRBNBConnection();
			}
		return true;
		} // configureSubsystemAlgorithm

	/**
	 * Returns my owner subsystem
	 */
	public OctCompositeNode getSubsystemNode() {
		return subsystemNode;  // may be null
		} // getSubsystemNode

	OctCompositeNode subsystemNode = null;

	public static final String INPUT_NAMES_KEY="InputChannelNames";
	public static final String OUTPUT_NAMES_KEY="OutputChannelNames";
	public static final String INPUT_CHANNELS_KEY="InputChannels";
	public static final String OUTPUT_CHANNELS_KEY="OutputChannels";
	public static final String RBNB_KEY="RBNB";
	public static final String NAME_KEY="Name";
	public static final String ICON_KEY="Icon";
	public static final String NULL_KEY="NULL";
	public static final String SUBSCRIBE_KEY="SubscriptionStart";
	public static final String STATUS_KEY="status";

	public static final String domType = "ohm:algorithm";

	protected Algorithm algorithm;
	protected AlgorithmFactoryClient algorithmFactory;
	protected String algorithmClass;
	protected String algorithmFactoryChannel;
	protected String rbnbServerPath;
	protected Hashtable properties;			// algorithm properties
	protected Hashtable propertiesInfo;		// properties info
	}
