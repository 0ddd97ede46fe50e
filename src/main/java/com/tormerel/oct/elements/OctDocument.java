/*
 * Keeps an editable model of nodes, ports and links, and drives the algorithms in it against an
 * RBNB server. Top-level nodes form trees through composite nodes; links join ports. Edits post
 * OctEvents with this document as source onto the system AWT queue, and processEvent later hands
 * them to each registered listener on the event thread. executeAlgorithms runs its phases in
 * order: open the shared sink, configure subsystems, open node connections, reset, set properties,
 * publish description channels through octSource, then start. stopAlgorithms undoes this, and
 * abortStartOnError and abortStopOnError decide whether the first failure ends a run.
 */
package com.tormerel.oct.elements;

import com.tormerel.algorithms.Algorithm;
import com.tormerel.algorithms.client.AlgorithmFactoryClient;
import com.tormerel.oct.events.OctAlgorithmPropsChangedException;
import com.tormerel.oct.events.OctEvent;
import com.tormerel.oct.events.OctException;
import com.tormerel.oct.events.OctListener;
import com.tormerel.oct.gui.OctGraph;
import com.tormerel.oct.gui.OctMdiFrame;
import com.tormerel.oct.gui.OctMonitoredExecutionThread;
import com.rbnb.plugins.RPCException;
import com.rbnb.sapi.ChannelMap;
import com.rbnb.sapi.SAPIException;
import com.rbnb.sapi.Sink;
import com.rbnb.sapi.Source;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Extends Component so that events posted with this document as source are dispatched back to its
 * processEvent by the AWT event thread.
 */
public class OctDocument extends Component {

	protected String name;
	OctMdiFrame octMdiFrame;
	
	/**
	 * Field initializers such as the node, link and listener vectors and xmlFactory run before
	 * this body. prepareForEvents must run before any node or link is added, because every post
	 * method uses the static eventQueue it sets.
	 */
	public OctDocument (String _name, OctMdiFrame _octMdiFrame) {
		octMdiFrame = _octMdiFrame;
		setName (_name);
		prepareForEvents();
		subscriptionStart = SUBSCRIBE_OLDEST;
	}
	

	/**
	 * With note "Starting", _i 3 and _N 7, the title becomes the OCT title followed by " (Starting
	 * -- 3 of 7)".
	 */
	protected void updateProgress (String _note, int _i, int _N) {
		octMdiFrame.setTitle (octMdiFrame.getOctTitle()+ " ("+_note+" -- "+_i+" of "+_N+")");
	}
	
	protected void updateProgress (String _note) {
		octMdiFrame.setTitle (octMdiFrame.getOctTitle()+ " ("+_note+")");
	}

	/**
	 * Only top-level composite nodes are asked to configure their subsystem algorithm; nested
	 * composites are not visited here. Returns true whenever the loop finishes, so failures reach
	 * the caller only as exceptions, and a cancel request throws before the next node.
	 */
	public boolean configureSubsystemAlgorithms (String _serverIPAddress,
												 OctMonitoredExecutionThread _octMonitoredExecutionThread)
		throws Exception
	{
		Enumeration e = getTopLevelNodes();
		while (e.hasMoreElements()) {
			if (_octMonitoredExecutionThread != null && _octMonitoredExecutionThread.isCanceled()) {
				throw new OctException ("Configure Subsystem Algorithms interrupted by user. May need to close" +
						" and restart OCT and Algorithm toolbox");
			}
			OctNode node = (OctNode)e.nextElement();
			if (node instanceof OctCompositeNode) {
				OctCompositeNode subsystemNode = (OctCompositeNode)node;
				subsystemNode.configureSubsystemAlgorithm (_serverIPAddress);
			}
		}
		return true;
	}
	
	/**
	 * Each phase finishes for every algorithm node before the next begins. A failure is reported
	 * and sets the result false; while abortStartOnError is true the method returns false at once.
	 * Otherwise it carries on and returns false at the end. A cancel request throws OctException
	 * between nodes.
	 */
	public boolean executeAlgorithms (String _serverIPAddress,
									  OctMonitoredExecutionThread _octMonitoredExecutionThread)
		throws OctException
	{
		boolean isOK = true;
		// create all the algorithm nodes
		if (sinkForAlgNodes != null) sinkForAlgNodes.CloseRBNBConnection();
		sinkForAlgNodes = new Sink();
		try {
			sinkForAlgNodes.OpenRBNBConnection (_serverIPAddress, "algNodesSink");
		} catch (Exception exc) {
			isOK = false;
			reportException (exc);
		}
		// A sink that failed to open ends the start here in the default setting, before any node
		// uses it.
		if (!isOK && abortStartOnError) return false;
		
		try {
			if (!configureSubsystemAlgorithms (_serverIPAddress,_octMonitoredExecutionThread))
				isOK = false;
		} catch (Exception exc) {
			isOK = false;
			reportException (exc);
		}
		if (!isOK && abortStartOnError) return false;
		
		// The list also holds the chat host algorithm if one exists, appended last. i is the
		// progress step shown by the monitor: opening uses 2, resetting 3, configuring 4, loading
		// data 5, and each start then gets its own step, 6, 7 and so on.
		Vector algNodes = getAllAlgorithmNodes();
		int i = 1;
		i++;
		Enumeration e = algNodes.elements();
		while (e.hasMoreElements()) {
			if (_octMonitoredExecutionThread != null && _octMonitoredExecutionThread.isCanceled()) {
				throw new OctException ("Start Algorithms interrupted by user. May need to close" +
										" and restart OCT and Algorithm toolbox");
			}
			OctAlgorithmNode algNode = (OctAlgorithmNode)e.nextElement();
			if (_octMonitoredExecutionThread != null) {
				_octMonitoredExecutionThread.updateProgress ("Creating "+algNode.getName(),i);
			} else {
				System.err.println ("Creating "+algNode.getName());
			}
			try {
				// Every node opens its connections through the one shared sinkForAlgNodes, which
				// stays open until stopAlgorithms closes it.
				algNode.OpenRBNBConnections (sinkForAlgNodes, _serverIPAddress);
			} catch (Exception exc) {
				isOK = false;
				reportException (exc);
			}
			if (!isOK && abortStartOnError) return false;
		}
		i++;
		
		e = algNodes.elements();
		while (e.hasMoreElements()) {
			if (_octMonitoredExecutionThread != null && _octMonitoredExecutionThread.isCanceled()) {
				throw new OctException ("Start Algorithms interrupted by user. May need to close" +
										" and restart OCT and Algorithm toolbox");
			}
			OctAlgorithmNode algNode = (OctAlgorithmNode)e.nextElement();
			if (_octMonitoredExecutionThread != null) {
				_octMonitoredExecutionThread.updateProgress ("Resetting "+algNode.getName(), i);
			} else {
				System.err.println ("Resetting "+algNode.getName());
			}
			try {
				// A false from reset is turned into an exception so it is reported through the
				// same catch as a thrown failure.
				if (!algNode.reset()) throw new OctException ("Could not reset algorithm "+algNode.toString());
			} catch (Exception exc) {
				isOK = false;
				reportException (exc);
			}
			if (!isOK && abortStartOnError) return false;
		}
		i++;
		
		// setAlgorithmProperties reports each node's failure itself. The OctException caught here
		// is its cancel request, so a cancel during configuring is reported and returns false
		// rather than propagating like in the other phases.
		try {
			if (!setAlgorithmProperties (algNodes, _octMonitoredExecutionThread,i))
				isOK = false;
		} catch (OctException exc) {
			isOK = false;
			reportException (exc);
		}
		if (!isOK && abortStartOnError) return false;
		i++;
		
		if (_octMonitoredExecutionThread != null) {
			if (_octMonitoredExecutionThread.isCanceled()) {
				throw new OctException ("Start Algorithms interrupted by user. May need to close" +
						" and restart OCT and Algorithm toolbox");
			}
			_octMonitoredExecutionThread.updateProgress ("Loading ORT data", i);
		} else {
			System.err.println ("Loading ORT data");
		}
		// Description channels are published after all properties are set and before any algorithm
		// starts.
		if (!loadOrtXmlDataToRbnb (_serverIPAddress))
			isOK = false;
		
		if (!isOK && abortStartOnError) return false;
		
		
		e = algNodes.elements();
		while (e.hasMoreElements()) {
			if (_octMonitoredExecutionThread != null && _octMonitoredExecutionThread.isCanceled()) {
				throw new OctException ("Start Algorithms interrupted by user. May need to close" +
										" and restart OCT and Algorithm toolbox");
			}
			OctAlgorithmNode algNode = (OctAlgorithmNode)e.nextElement();
			if (_octMonitoredExecutionThread != null) {
				// The pre-increment gives each start a step of its own after the loading step.
				_octMonitoredExecutionThread.updateProgress ("Starting "+algNode.getName(), ++i);
			} else {
				System.err.println ("Starting "+algNode.getName());
			}
			try {
				if (!algNode.start()) throw new OctException ("Could not start algorithm "+algNode.toString());
			} catch (Exception exc) {
				isOK = false;
				reportException (exc);
			}
			if (!isOK && abortStartOnError) return false;
		}
		
		return isOK;
	}
	
	/**
	 * An interruption ends the wait early; it is printed and not passed on.
	 */
	public void sleep (long msec) {
		try {
			Thread.currentThread().sleep (msec);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Every node is configured with port-map enforcement on and shares the single progress step
	 * _i. The result follows the same abort rule as executeAlgorithms.
	 */
	protected boolean setAlgorithmProperties (Vector _algNodes,
											  OctMonitoredExecutionThread _octMonitoredExecutionThread, int _i)
		throws OctException
	{
		boolean isOK = true;
		Enumeration e = _algNodes.elements();
		while (e.hasMoreElements()) {
			if (_octMonitoredExecutionThread != null && _octMonitoredExecutionThread.isCanceled()) {
				throw new OctException ("Start Algorithms interrupted by user. May need to close" +
										" and restart OCT and Algorithm toolbox");
			}
			OctAlgorithmNode algNode = (OctAlgorithmNode)e.nextElement();
			if (_octMonitoredExecutionThread != null) {
				_octMonitoredExecutionThread.updateProgress ("Configuring "+algNode.getName(), _i);
			} else {
				System.err.println ("Configuring "+algNode.getName());
			}
			try {
				if (!algNode.setProperties (true)) 
					throw new OctException ("Could not set properties of algorithm "+algNode.toString());
			} catch (Exception exc) {
				isOK = false;
				reportException (exc);
			}
			if (!isOK && abortStartOnError) return false;
		}
		return isOK;
	}
	
	/**
	 * Trial-configures one node on a sink named algNodeSink of its own: opens the node's
	 * connections, resets it, applies its properties, then closes everything. Returns true only if
	 * every step worked and the server left the properties unchanged. A false from setProperties
	 * or an OctAlgorithmPropsChangedException counts as changed and is not reported as an error.
	 */
	public boolean algorithmPropertiesVerifiedByServer (OctAlgorithmNode _algNode,
														String _serverIPAddress, boolean _enforcePortMaps) {
		boolean isOK = true;
		boolean propertiesChanged = false;
		
		// a sink of its own: the shared one may serve running algorithms
		Sink sinkForAlgNode  = new Sink();
		
		try {
			sinkForAlgNode.OpenRBNBConnection (_serverIPAddress, "algNodeSink");
		} catch (Exception exc) {
			isOK = false;
			reportException (exc);
		}
		
		// Each later step runs only if all earlier ones succeeded, so a node whose connections
		// failed is never reset or configured.
		if (isOK) {
			try {
				_algNode.OpenRBNBConnections (sinkForAlgNode, _serverIPAddress);
			} catch (Exception exc) {
				isOK = false;
				reportException (exc);
			}
			
		}
					
		try {
			if (isOK) {
				if (!_algNode.reset()) throw new OctException ("Could not reset algorithm "+_algNode.toString());
			}
		} catch (Exception exc) {
			isOK = false;
			reportException (exc);
		}
		if (isOK) {
			try {
				propertiesChanged = !_algNode.setProperties (_enforcePortMaps);
			} catch (OctAlgorithmPropsChangedException exc) {
				propertiesChanged = true;
			} catch (OctException exc) {
				isOK = false;
				reportException (exc);
			} catch (RPCException exc) {
				isOK = false;
				reportException (exc);
			}
		}
		
		// Closing runs whether or not earlier steps failed, releasing whatever was opened; a close
		// failure also makes the result false.
		try {
			_algNode.CloseRBNBConnections();
		} catch (Exception exc) {
			isOK = false;
			reportException (exc);
		}
		
		sinkForAlgNode.CloseRBNBConnection();
		
		
		return isOK && !propertiesChanged;
	}
	
	
	/**
	 * Closes octSource first, then stops every algorithm node, then closes each node's
	 * connections, optionally drops the chat host, and finally closes the shared sink.
	 * abortStopOnError is false by default, so one node's failure does not keep the rest from
	 * stopping. With three nodes the monitor shows Stopping at steps 1, 2 and 3 and every Closing
	 * at step 4.
	 */
	public boolean stopAlgorithms (OctMonitoredExecutionThread _octMonitoredExecutionThread,
								   boolean killChatHostAlg)
		throws OctException
	{
		boolean isOK = true;
		if (octSource != null) {
			try {
				octSource.CloseRBNBConnection();
			} catch (Exception exc) {
				isOK = false;
				reportException (exc);
			}
		}
		// Cleared even if closing failed, so the next loadOrtXmlDataToRbnb opens a fresh source.
		octSource = null;
		Vector algNodes = getAllAlgorithmNodes();
		Enumeration e = algNodes.elements();
		int i = 0;
		while (e.hasMoreElements()) {
			if (_octMonitoredExecutionThread != null && _octMonitoredExecutionThread.isCanceled()) {
				throw new OctException ("Stop Algorithms interrupted by user. May need to close" +
										" and restart OCT and Algorithm toolbox");
			}
			OctAlgorithmNode algNode = (OctAlgorithmNode)e.nextElement();
			if (_octMonitoredExecutionThread != null) {
				_octMonitoredExecutionThread.updateProgress ("Stopping "+algNode.getName(), ++i);
			} else {
				System.err.println ("Stopping "+algNode.getName());
			}
			try {
				if (!algNode.stop()) throw new OctException ("Could not stop algorithm "+algNode.toString());
			} catch (Exception exc) {
				isOK = false;
				reportException (exc);
			}
			if (!isOK && abortStopOnError) return false;
		}
		i++;
		e = algNodes.elements();
		// This loop does not check for cancellation, so once stopping is done every node's
		// connections are closed.
		while (e.hasMoreElements()) {
			OctAlgorithmNode algNode = (OctAlgorithmNode)e.nextElement();
			if (_octMonitoredExecutionThread != null) {
				_octMonitoredExecutionThread.updateProgress ("Closing "+algNode.getName(), i);
			} else {
				System.err.println ("Closing "+algNode.getName());
			}
			try {
				algNode.CloseRBNBConnections();
			} catch (Exception exc) {
				isOK = false;
				reportException (exc);
			}
			if (!isOK && abortStopOnError) return false;
		}
		// Dropped before the shared sink is closed, so the next getAllAlgorithmNodes no longer
		// lists it.
		if (killChatHostAlg) killChatHostAlgorithm();
		if (sinkForAlgNodes != null) sinkForAlgNodes.CloseRBNBConnection();
		sinkForAlgNodes = null;
		
		return isOK;
	}

	/**
	 * Killing first also keeps the old chat host out of the list built below. Each algorithm
	 * node's factory channel is tried in turn through a temporary sink named "temp". The first
	 * factory that creates the ChatHost class yields a node named "host-chat" that uses that
	 * node's server path and subscription start. An RPC failure moves on to the next node. A sink
	 * that cannot open returns false at once, and with no algorithm nodes the result is false.
	 */
	public boolean createChatHostAlgorithm (String _serverIPAddress) {
		killChatHostAlgorithm();
		Vector nonChatAlgorithms = getAllAlgorithmNodes();
		Enumeration e = nonChatAlgorithms.elements();
		while (e.hasMoreElements()) {
			OctAlgorithmNode algNode = (OctAlgorithmNode)e.nextElement();		
			String algorithmFactoryChannel = algNode.getAlgorithmFactoryChannel();
			Sink sink = new Sink();
			try {
				sink.OpenRBNBConnection (_serverIPAddress, "temp");
			} catch (SAPIException sae) {
				reportException (sae);
				return false;
			}

			try {
				AlgorithmFactoryClient algorithmFactoryClient =
					new AlgorithmFactoryClient (sink, algorithmFactoryChannel);
				String algorithmClass = "com.tormerel.algorithms.server.ChatHost";
				Algorithm algorithm =
					algorithmFactoryClient.createAlgorithm (algorithmClass);
				// The factory-created algorithm's property table becomes the chat host node's
				// properties; it gets no property info table.
				Hashtable properties = algorithm.getProperties();
				String name = "host-chat";
				String rbnbServerPath = algNode.getRbnbServerPath();
				Hashtable propertiesInfo = null;
				String subscribe = algNode.getSubscriptionStart();
				chatHostAlgorithm = new OctAlgorithmNode (name,
											   rbnbServerPath,
											   algorithmClass,
											   algorithmFactoryChannel,
											   properties,
											   propertiesInfo,
											   subscribe);
			} catch (RPCException re) {
				reportException (re);
				sink.CloseRBNBConnection();
				continue;
			}
			// The temporary sink is closed on both the success path and the RPC failure path
			// before moving on.
			sink.CloseRBNBConnection();
			if (chatHostAlgorithm != null) return true;
		}
		return (chatHostAlgorithm != null);
	}
	
	public void killChatHostAlgorithm () {
		if (chatHostAlgorithm != null) chatHostAlgorithm = null;
	}

	/**
	 * Collects algorithm nodes depth first in top-level order. The chat host goes last, so it is
	 * reset, configured and started after every other node.
	 */
	public Vector getAllAlgorithmNodes () {
		Vector algorithmNodes = new Vector (5,5);
		int topLevelNodeCount = getTopLevelNodeCount();
		for (int i=0;i<topLevelNodeCount;i++) {
			getAlgorithmNodes (getTopLevelNode(i), algorithmNodes);
		}
		if (chatHostAlgorithm != null) algorithmNodes.add (chatHostAlgorithm);
		return algorithmNodes;
	}
	
	
	/**
	 * A composite contributes its subsystem node only when an algorithm class is assigned, and
	 * before any of its children. Nodes that are neither algorithm nor composite add nothing.
	 * Every composite is expected to return a subsystem node here, as it is dereferenced directly.
	 */
	public void getAlgorithmNodes (OctNode _node, Vector _algorithmNodes) {
		if (_node instanceof OctAlgorithmNode) {
			_algorithmNodes.add (_node);
		} else if (_node instanceof OctCompositeNode) {
			OctCompositeNode compositeNode = (OctCompositeNode)_node;
			
			OctAlgorithmNode subsystemAlgNode = compositeNode.getSubsystemAlgorithmNode();
			if (subsystemAlgNode.getAlgorithmClass() != null) // if there is an algorithm assigned to this composite node
				_algorithmNodes.add (subsystemAlgNode);
			int childNodeCount = compositeNode.getChildCount();
			for (int i=0;i<childNodeCount;i++) {
				getAlgorithmNodes (compositeNode.getChild(i), _algorithmNodes);
			}
		}
	}

	/**
	 * Checks each top-level node, then its descendants, before moving to the next top-level node,
	 * so with duplicate names the first found in that order wins. A missing name throws rather
	 * than returning null.
	 */
	public OctNode findNode (String _nodeName)
		throws OctException
	{
		Enumeration e = topLevelNodes.elements();
		while (e.hasMoreElements()) {
			OctNode node = (OctNode)e.nextElement();
			if (node.getName().equals (_nodeName)) return node;
			if (node instanceof OctCompositeNode) {
				OctNode childNode = ((OctCompositeNode)node).findDescendant (_nodeName);
				if (childNode != null) return childNode;
			}
		}
		throw new OctException ("Node "+_nodeName+" not found!");
	}


	/**
	 * Publishes the system XML for the whole document first by passing a null node, then each
	 * top-level subtree, then the user list. Any failure reports and returns false without writing
	 * the rest. The shared list makes each sensor output channel be written once across all
	 * subtrees.
	 */
	public boolean loadOrtXmlDataToRbnb (String _serverIPAddress) {
		if (octSource != null) octSource.CloseRBNBConnection();
		octSource = new Source();
		try {
			octSource.OpenRBNBConnection (_serverIPAddress, OctXMLFiles.getOctSourceChannel());
		} catch (Exception e) {
			reportException (e);
			return false;
		}
		LinkedList writtenSensorOutputChannels = new LinkedList();
		
		// The null list is never touched here, since a null node is neither a sensor nor an
		// algorithm node.
		if (!loadOrtXmlDataToRbnb (octSource, null, null)) return false;
		
		Enumeration e = getTopLevelNodes();
		while (e.hasMoreElements()) {
			OctNode _node = (OctNode)e.nextElement();
			if (!loadOrtXmlDataToRbnb (octSource, _node, writtenSensorOutputChannels)) return false;

		}
		// put user info
		try {
			String xmlString = xmlFactory.getUserlistXML();
			String xmlChannel = OctXMLFiles.getUsersFileLocation (this,null,true);
			if (loadXmlDataToRbnb (octSource, xmlString, xmlChannel)) 
				return true;
			else return false;
		} catch (Exception exc) {
			reportException (exc);
			return false;
		}
	}
	
	/**
	 * Writes, in pre-order, the node's system XML, then a PNG of the graph for the document or a
	 * composite, then one XML channel per output variable of a sensor or algorithm node, and then
	 * recurses into children. The first failure returns false and stops the whole walk.
	 */
	public boolean loadOrtXmlDataToRbnb (Source _source,
										 OctNode _node,
										 LinkedList _writtenSensorOutputChannels) {
		// OCT XML
		try {
			String xmlString = xmlFactory.getSystemXML (_node, true);
			String xmlChannel = OctXMLFiles.getOctNodeFileLocation (this,_node,true);

			if (!loadXmlDataToRbnb (_source, xmlString, xmlChannel))
				return false;
		} catch (Exception exc) {
			reportException (exc);
			return false;
		}

		// PNG data, skipped in batch mode
		if (!octMdiFrame.runningInBatchMode &&
			(_node == null || _node instanceof OctCompositeNode)) {
			// A null node passes through the cast, so the whole-document case renders its graph
			// with a null composite.
			OctGraph graph = octMdiFrame.createOctGraphInternalFrame ((OctCompositeNode)_node,false);
			ByteArrayOutputStream pngData = new ByteArrayOutputStream();
			graph.getPngOutputStream (pngData);
			String pngChannel = OctXMLFiles.getGraphicFileLocation (this, _node, true);
			if (!loadPngDataToRbnb (_source, pngData, pngChannel))
				return false;
		}

		// variable XML
		if (_node instanceof OctSensorNode || _node instanceof OctAlgorithmNode) {
			try {
				Enumeration e = _node.getVariablesEnumeration(OctPort.OUTPUT);
				while (e.hasMoreElements()) {
					OctVariable var = (OctVariable)e.nextElement();
					String xmlString = xmlFactory.getChannelXML (_node, var);
					String xmlChannel = null;
					if (_node instanceof OctAlgorithmNode) {
						xmlChannel = OctXMLFiles.getAlgorithmVariableFileLocation (this,var,OctPort.OUTPUT,true);
					} else if (_node instanceof OctSensorNode) {
						xmlChannel = OctXMLFiles.getSensorVariableFileLocation (this,var,true);
							// Sensor channels already written are skipped and recorded by string
							// equality. If two sensor nodes resolve to the same location, only the
							// first writes it; algorithm variable channels are always written.
							if (_writtenSensorOutputChannels.contains (xmlChannel)) continue;
						_writtenSensorOutputChannels.add (xmlChannel);
					}
					if (!loadXmlDataToRbnb (_source, xmlString, xmlChannel)) return false;
				}
			} catch (Exception exc) {
				reportException (exc);
				return false;
			}
		}

		if (_node != null && _node instanceof OctCompositeNode) {
			Enumeration e = ((OctCompositeNode)_node).getChildren();
			while (e.hasMoreElements()) {
				OctNode _child = (OctNode)e.nextElement();
				if (!loadOrtXmlDataToRbnb (_source, _child, _writtenSensorOutputChannels)) return false;
			}
		}

		return true;
	}
	
	/**
	 * Each call sends one frame holding a single channel, time-stamped from the time of day and
	 * tagged text/xml, and reports any failure as false.
	 */
	protected boolean loadXmlDataToRbnb (Source _source, String _data, String _channel) {
		try {
			ChannelMap channelMap = new ChannelMap();
			channelMap.PutTimeAuto ("timeofday");
			int index = channelMap.Add(_channel);
			channelMap.PutDataAsString (index, _data);
			channelMap.PutMime (index,"text/xml");
			_source.Flush (channelMap,true);
			return true;
		} catch (Exception e) {
			reportException (e);
			return false;
		}
	}


	/**
	 * Same as loadXmlDataToRbnb, but the stream's bytes are sent as one image/png frame.
	 */
	protected boolean loadPngDataToRbnb (Source _source, ByteArrayOutputStream _data, String _channel) {
		try {
			ChannelMap channelMap = new ChannelMap();
			channelMap.PutTimeAuto ("timeofday");
			int index = channelMap.Add(_channel);
			channelMap.PutDataAsByteArray (index, _data.toByteArray());
			channelMap.PutMime (index,"image/png");
			_source.Flush (channelMap,true);
			return true;
		} catch (Exception e) {
			reportException (e);
			return false;
		}
	}
	
	
	/**
	 * A null name defaults to "<source>-to-<sink>", so nodes pump and tank give "pump-to-tank".
	 * New ports "<name>_output" and "<name>_input" are added with second argument 0 for the source
	 * and 1 for the sink. An OctException is reported and yields null.
	 */
	public OctLink connectNodes (String _linkName, OctNode _sourceNode, OctNode _sinkNode) {
		if (_linkName == null) _linkName = _sourceNode.getName()+"-to-"+_sinkNode.getName();
		try {
			OctPort sourcePort = _sourceNode.addPort (_sourceNode.getName()+"_output", 0);
			OctPort sinkPort   = _sinkNode.addPort (_sinkNode.getName()+"_input", 1);
			return connectPorts (_linkName, sourcePort, sinkPort);
		} catch (OctException _e) {
			reportException (_e);
			return null;
		}
	}
	
	/**
	 * Only checks that the sink port's direction is the source's opposite; a mismatch is reported
	 * and yields null. On success the link is registered and LINK_ADDED is posted.
	 */
	public OctLink connectPorts (String _linkName, OctPort _sourcePort, OctPort _sinkPort) {
		if (_sourcePort.getOppositeDirection() != _sinkPort.getDirection()) {
			reportException (new OctException ("ports not of opposite direction in connectPorts"));
			return null;
		}
		OctLink newLink = new OctLink (_linkName, _sourcePort, _sinkPort);
		addLink (newLink);
		return newLink;
	}
	
	public void setName (String _name) {name = _name;}

	public String getName () { return name; }
	
	/**
	 * Only "oldest" and "newest" are accepted; a null argument throws NullPointerException from
	 * the first equals. The value is pushed to every current algorithm node, chat host included;
	 * nodes added later are not updated here.
	 */
	public void setSubscriptionStart (String _subscriptionStart)
		throws OctException
	{
		if (!_subscriptionStart.equals(SUBSCRIBE_OLDEST) && 
			!_subscriptionStart.equals(SUBSCRIBE_NEWEST))
			throw new OctException ("Invalid subscription start: "+_subscriptionStart);
		subscriptionStart = _subscriptionStart;
		Vector algNodes = getAllAlgorithmNodes();
		Enumeration e = algNodes.elements();
		while (e.hasMoreElements()) {
			OctAlgorithmNode algNode = (OctAlgorithmNode)e.nextElement();
			algNode.setSubscriptionStart (subscriptionStart);
		}
	}
	
	public String getSubscriptionStart () {return subscriptionStart;}
	
	public String toString () { return getName(); }
	
	/**
	 * A null node is reported and neither stored nor announced.
	 */
	public void addTopLevelNode (OctNode _topLevelNode) {
		if (_topLevelNode != null) {
			topLevelNodes.add (_topLevelNode);
			postNodeAddedEvent (_topLevelNode);
		} else {
			reportException (new OctException ("Null node passed to addTopLevelNode"));
		}
		
	}
	
	/**
	 * A null child or parent is only printed; nothing is added and no event is posted.
	 */
	public void addChildNode (OctNode _childNode, OctCompositeNode _parentNode) {
		if (_childNode == null) {
			System.out.println ("Null child passed to addTopLevelNode");
		} else if (_parentNode == null) {
			System.out.println ("Null parent passed to addTopLevelNode");
		} else {
			_parentNode.addChild (_childNode);
			postChildAddedEvent (_childNode,_parentNode);
		}
	}
	
	
	/**
	 * An index out of range yields null instead of an exception.
	 */
	public OctNode getTopLevelNode (int i) { 
		if (i >= 0 && i < topLevelNodes.size())
			return (OctNode)topLevelNodes.elementAt (i); 
		else return null;
	}
	
	public Enumeration getTopLevelNodes() { return topLevelNodes.elements(); }
	
	public int getTopLevelNodeCount () { return topLevelNodes.size(); }

	public boolean hasTopLevelNode (OctNode _node) {
		return topLevelNodes.indexOf (_node) >= 0;
	}

	/**
	 * Removes the node from the top level, deletes its ports and their links, deletes its
	 * descendants recursively, detaches it from its parent, and only then posts NODE_DELETED. Each
	 * descendant therefore posts its own deletion event before its ancestor's.
	 */
	public void deleteNode (OctNode _node) {
		if (_node != null) {
			if (hasTopLevelNode(_node))
				topLevelNodes.remove (_node);
			int portCount = _node.getPortCount();

			// Counting down means that if deleting a port shifts later ones, the indices still to
			// visit are not affected.
			for (int i=portCount-1;i>=0;i--)
				deletePort (_node.getPort(i));
			if (_node instanceof OctCompositeNode) deleteChildren ((OctCompositeNode)_node);
			OctCompositeNode parent = _node.getParent();
			if (parent != null)
				parent.deleteChild (_node);
			postNodeDeletedEvent (_node);
		}
	}

	/**
	 * Unlike deleteNode, this only drops the node from the top-level list: ports, links, children
	 * and events are untouched.
	 */
	public void removeTopLevelNode (OctNode _node) {
		if (hasTopLevelNode(_node))
			topLevelNodes.remove (_node);
	}

	
	/**
	 * Children are deleted from last to first, each through deleteNode, which also detaches it
	 * from this parent.
	 */
	public void deleteChildren (OctCompositeNode _node) {
		if (_node != null) {
			int childCount = _node.getChildCount();
			for (int i=childCount-1;i>=0;i--) deleteNode (_node.getChild(i));
		}
	}
		
	public void addLink (OctLink _link) {
		if (_link != null) {
			links.add (_link);
			postLinkAddedEvent (_link);
		} else {
			reportException (new OctException ("null link passed to addLink"));
		}
	}
	
	public Enumeration getLinks () { return links.elements(); }

	public OctLink getLink (int i) {
		if (i >= 0 && i < links.size())
			return (OctLink)links.elementAt (i);
		else 
			return null;
	}

	public int getLinkCount () { return links.size(); }

	/**
	 * Both ports drop their link reference before the link leaves the list and LINK_DELETED is
	 * posted; a null link does nothing.
	 */
	public void deleteLink (OctLink _link) {
		if (_link != null) {
			_link.getOutputPort().setLink (null);
			_link.getInputPort().setLink (null);
			links.remove (_link);
			postLinkDeletedEvent (_link);
		}
	}
	
	/**
	 * The port's link goes first; deleteLink ignores null, so an unlinked port is fine. Then the
	 * port leaves its node and PORT_DELETED is posted.
	 */
	public void deletePort (OctPort _port) {
		if (_port != null) {
			deleteLink (_port.getLink());
			_port.getNode().deletePort (_port);
			postPortDeletedEvent (_port);
		}
	}
	
	/**
	 * Suffixes are tried from 1 upward on the original name. If "pump" and "pump_1" exist,
	 * "pump_1" is checked and then "pump_2" is returned.
	 */
	public String ensureUnique (String _nodeName) {
		String uniqueName = _nodeName;
		int counter = 1;
		while (!isUnique(null,uniqueName)) {
			uniqueName = _nodeName+"_"+counter;
			counter++;
		}
		return uniqueName;
	}
	
	/**
	 * A null node means search every top-level tree. Otherwise the node's own name is compared and
	 * the search recurses into a composite's children, returning false at the first match
	 * anywhere.
	 */
	public boolean isUnique (OctNode _node, String _nodeName) {
		Enumeration e = null;
		if (_node == null) e = getTopLevelNodes(); 
		else {
			if (_node.getName().equals(_nodeName)) return false;
			if (_node instanceof OctCompositeNode) e = ((OctCompositeNode)_node).getChildren();
		}
		if (e != null) {
			while (e.hasMoreElements()) {	
				if (!isUnique ((OctNode)e.nextElement(), _nodeName))
					return false;
			}
		}
		return true;
	}
	
	/**
	 * Each vector starts with room for 5 and grows by 5; listeners holds OctListeners in
	 * registration order.
	 */
	protected Vector topLevelNodes = new Vector (5,5); // should use collections
	protected Vector links = new Vector (5,5);
	protected Vector listeners = new Vector (5,5);
	

	// Event handling.  Events are posted to the system event queue
	// and delivered to the listeners from the AWT event thread.
	// The following code obtains the queue.
	protected static EventQueue eventQueue;
	protected static final boolean debugEvents=false;
	/**
	 * eventQueue is static, so every document posts to the one system queue; each constructor sets
	 * it again.
	 */
	public void prepareForEvents () {
                eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
                enableEvents (0L);
	}
	
	/**
	 * Reads users.xml from the working directory and joins its lines with no separators. The
	 * reader is closed even if reading fails, and a missing file throws from the FileReader
	 * constructor.
	 */
	public String getOctUsersXML()
		throws Exception
	{
		FileReader reader = new FileReader ("users.xml");
		BufferedReader bufferedReader = new BufferedReader (reader);
		String octUsersXML = "";
		String line = null;
		try {
			while ((line = bufferedReader.readLine()) != null) octUsersXML = octUsersXML+line;
		} finally {
			bufferedReader.close();
		}
		return octUsersXML;
	}
	
	
	/**
	 * Built with this document while its fields are still initializing, before the constructor
	 * body runs.
	 */
	OctXMLFactory xmlFactory = new OctXMLFactory (this);
	
	public OctMdiFrame getOctMdiFrame() { return octMdiFrame; }

	/**
	 * A listener already registered is ignored; a null one is printed and not added.
	 */
	public void addOctListener (OctListener _listener) {
		if (hasListener(_listener)) return;
		if (_listener != null)
			listeners.add (_listener);
		else
			System.out.println ("Null listener passed to addOctListener");
		}

	public boolean hasListener (OctListener _listener) { return listeners.indexOf (_listener) >= 0; }

	/**
	 * Posting only queues the event; listeners see it later on the AWT event thread, not during
	 * this call.
	 */
	public void postNodeAddedEvent (OctNode _newNode) {
		eventQueue.postEvent (new OctEvent (this, OctEvent.NODE_ADDED, _newNode));
	}

	/**
	 * The child is the event's main node and the parent is added to it as a second node.
	 */
	public void postChildAddedEvent (OctNode _childNode, OctNode _parentNode) {
		OctEvent octEvent = new OctEvent (this, OctEvent.CHILD_ADDED, _childNode);
		octEvent.addNode (_parentNode);
		eventQueue.postEvent (octEvent);
	}
	
	public void postNodeChangedEvent (OctNode _node) {
		eventQueue.postEvent (new OctEvent (this, OctEvent.NODE_CHANGED, _node));
	}

	public void postNodeSelectedEvent (OctNode _node) {
		eventQueue.postEvent (new OctEvent (this, OctEvent.NODE_SELECTED, _node));
	}
	
	public void postNodeDeletedEvent (OctNode _node) {
		eventQueue.postEvent (new OctEvent (this, OctEvent.NODE_DELETED, _node));
	}

	public void postLinkAddedEvent (OctLink _newLink) {
		eventQueue.postEvent (new OctEvent (this, OctEvent.LINK_ADDED, _newLink));
	}

	public void postLinkChangedEvent (OctLink _link) {
		eventQueue.postEvent (new OctEvent (this, OctEvent.LINK_CHANGED, _link));
	}
	
	public void postLinkDeletedEvent (OctLink _link) {
		eventQueue.postEvent (new OctEvent (this, OctEvent.LINK_DELETED, _link));
	}

	public void postPortAdded (OctPort _port) {
		eventQueue.postEvent (new OctEvent (this, OctEvent.PORT_ADDED, _port));
	}
	
	public void postPortChangedEvent (OctPort _port) {
		eventQueue.postEvent (new OctEvent (this, OctEvent.PORT_CHANGED, _port));
	}
	
	public void postPortDeletedEvent (OctPort _port) {
		eventQueue.postEvent (new OctEvent (this, OctEvent.PORT_DELETED, _port));
	}

	public void postEvent (OctEvent _octEvent) {
		eventQueue.postEvent (_octEvent);
	}
	
	/**
	 * OctEvents go to each listener in registration order. The count is taken first, so a listener
	 * added during dispatch is not called for this event. Every other event type gets Component's
	 * default handling.
	 */
	public void processEvent(AWTEvent evt) {
		if (evt instanceof OctEvent) {
			OctEvent oevt = (OctEvent) evt;
			int nListeners = listeners.size();
			for (int i=0;i<nListeners;i++) {
				OctListener listener = (OctListener) listeners.elementAt (i);
				listener.processOctEvent (oevt);
			}
		} else {
			super.processEvent (evt);
		}
	}
	
	/**
	 * Every failure caught in this class is passed to the frame here instead of being rethrown.
	 */
	public void reportException (Exception _e) {
		octMdiFrame.reportException (_e);
	}
	
	public void reportInfo (String _info) {
		octMdiFrame.reportInfo (_info);
	}

	protected String serverName;
	
	public void setServerName (String _serverName) { serverName = _serverName; }
	
	public String getServerName () { return serverName; }
	
	// main RBNB source connection, used to load XML files into the RBNB server as channels
	protected Source octSource;
	
	/**
	 * Non-null only between a successful createChatHostAlgorithm and killChatHostAlgorithm;
	 * getAllAlgorithmNodes appends it when present.
	 */
	protected OctAlgorithmNode chatHostAlgorithm = null;
	
	/**
	 * True, so a failed start step ends executeAlgorithms and setAlgorithmProperties at once.
	 */
	protected boolean abortStartOnError = true;
	
	/**
	 * False, so stopAlgorithms keeps stopping and closing the remaining nodes after a failure.
	 */
	protected boolean abortStopOnError = false;
	
	/**
	 * Opened by executeAlgorithms and shared by all algorithm nodes' connections; closed and
	 * cleared by stopAlgorithms.
	 */
	protected Sink sinkForAlgNodes = null;
	
	public OctAlgorithmNode getChatHostAlgorithm () { return chatHostAlgorithm; }
	
	/**
	 * Starts as SUBSCRIBE_OLDEST and only changes through setSubscriptionStart, which allows just
	 * the two constants below.
	 */
	protected String subscriptionStart;
	
	public OctXMLFactory getXMLFactory () { return xmlFactory; }
	
	/**
	 * The two values setSubscriptionStart accepts, compared by string equality.
	 */
	public static final String SUBSCRIBE_NEWEST = "newest";
	public static final String SUBSCRIBE_OLDEST = "oldest";
}
