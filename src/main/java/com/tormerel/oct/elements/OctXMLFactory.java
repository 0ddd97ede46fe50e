/*
 * Converts an in-memory OCT document to XML and back. Three outputs are built as DOM trees and
 * serialized through OctXML: a system description for one node (a null node stands for the root
 * system), a channel description for one variable, and a full case description of every top-level
 * node and link. Only the case description is read back: loadOctCaseXML parses it and rebuilds
 * nodes, variables, ports and links through the load methods, which mirror the append methods tag
 * for tag. Every method works on the one octDocument given to the constructor, which supplies
 * nodes, file locations and server data and receives reported exceptions.
 */
package com.tormerel.oct.elements;

import com.tormerel.oct.events.OctException;
import com.tormerel.oct.graphIcons.OctLinkIcon;
import com.tormerel.oct.graphIcons.OctNodeIcon;
import com.tormerel.oct.graphIcons.OctPortIcon;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xmlrpc.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is the OHM interface to XML.
 */

public class OctXMLFactory {
  /**
   * Document whose nodes, links, server settings and file locations the build and load methods
   * read or change; ParserConfigurationExceptions and load failures are reported through it
   * instead of being thrown.
   */
  protected OctDocument octDocument;

  public OctXMLFactory(OctDocument _octDocument) {
    octDocument = _octDocument;
  }

  /**
   * The file is created or truncated before any XML is built, so a failure inside getSystemXML
   * leaves an empty file behind; the finally block closes the stream either way and the exception
   * still reaches the caller.
   */
  public File getSystemXML(String _filename, OctNode _node) throws Exception {
    /** Make the file instance */
    File file = new File(_filename);
    FileOutputStream fileoutstream = new FileOutputStream(file);
    try {
      String xmlString = getSystemXML(_node, false);
      // getBytes uses the platform default charset, so how non-ASCII names are encoded depends on
      // how the running JVM is configured.
      fileoutstream.write(xmlString.getBytes());
    } finally {
      fileoutstream.close();
    }
    return file;
  }
  /**
   * A null node selects the root system: its name, the top-level nodes as children, and the
   * algorithm-status walk that buildSystemDom runs only for the root.
   */
  public String getMainSystemXML(boolean _displayStatusChannels)
      throws Exception {
    return getSystemXML(null, _displayStatusChannels);
  }

  /**
   * If buildSystemDom reports a ParserConfigurationException it returns null, and that null is
   * what gets passed to OctXML.toString.
   */
  public String getSystemXML(OctNode _node, boolean _displayStatusChannels)
      throws Exception {
    Document domDocument = buildSystemDom(_node, _displayStatusChannels);
    return OctXML.toString(domDocument);
  }

  /**
   * Builds the system description in a fixed order: name, users file, optional chat host, optional
   * graphic, child systems grouped by class, data specific to the node's class, the parent entry
   * and, for the root only, the algorithm-status walk. Only ParserConfigurationException is
   * caught, reported and turned into a null result; every OctException from the helpers, such as a
   * missing users file, propagates to the caller.
   */
  public Document buildSystemDom(OctNode _node, boolean _displayStatusChannels)
      throws Exception {
    try {
      String nodeType = getSystemDomType(_node);
      Document domDocument = OctXML.createDOM(nodeType);
      Element rootElement = domDocument.getDocumentElement();

      OctXML.addTextNode2DOM(domDocument, rootElement, "name",
          getSystemDomName(_node));
      // Throws when no users file location exists, so every system description that is returned
      // carries a users entry.
      appendUsersDomData(domDocument, rootElement, _node);
      // Adds nothing when the document has no chat host algorithm.
      appendChatHostDomData(domDocument, rootElement);
      String graphicFile = OctXMLFiles.getGraphicFileLocation(octDocument,
          _node, false);
      if (graphicFile != null) {
        OctXML.addTextNode2DOM(domDocument, rootElement, "graphic",
            graphicFile);
      }

      /** Append subsystems */
      appendChildSystemsDOMData(domDocument, rootElement, _node);

      /** ...Algorithm node */
      if (_node instanceof OctAlgorithmNode) {
        // Case data is off here, so parameter info, the RBNB server path and raw channel strings
        // are left out, and channels are written as file locations instead.
        appendAlgorithmDOMData(domDocument, rootElement,
            (OctAlgorithmNode) _node, false);
      }

      /** ...Sensor node */
      if (_node instanceof OctSensorNode) {
        appendSourceDOMData(domDocument, rootElement, (OctSensorNode) _node);
      }

      /** ...Subsystem node */
      if (_node instanceof OctCompositeNode) {
        // Status channels come from the subsystem's own algorithm node and are written only when
        // the caller asks for them.
        if (_displayStatusChannels) {
          appendSubsystemAlgChannels(domDocument, rootElement,
              (OctCompositeNode) _node);
        }
      }

      /** parent entry is only added when a parent file exists */
      String parentFile = OctXMLFiles.getParentOctNodeFileLocation(octDocument,
          _node);
      // The root has no parent file and so gets no parent entry; a node directly under the root is
      // given the root system name by getParentSystemDomName.
      if (parentFile != null) {
        String parentName = getParentSystemDomName(_node);
        // A null info means appendNameAddressPair writes no info child for the parent.
        Object info = null;
        appendNameAddressPair(domDocument, rootElement,
            "parent", parentName, parentFile, info);
      }

      /** ...walk algorithm channels from the root */
      if (_node == null) {
        // For the root this descends into every top-level node and, through composites, into all
        // of their children.
        appendAlgorithmStatusChannels(domDocument, rootElement, _node);
      }
      return domDocument;
    } catch (ParserConfigurationException pce) {
      // The exception is reported, not rethrown, so callers see only a null document.
      octDocument.reportException(pce);
    }
    return null;
  }

  /**
   * A null node walks the top-level nodes and a composite walks its children; any other node, an
   * algorithm node included, leaves the enumeration null and so ends that branch of the recursion.
   */
  public void appendAlgorithmStatusChannels(Document _domDocument,
      Element _rootElement, OctNode _node) throws Exception {
    /**
     * Recursively walks the top level nodes or the children of a subsystem.
     */
    Enumeration subsystems = null;
    if (_node == null) {
      subsystems = octDocument.getTopLevelNodes();
    } else if (_node instanceof OctCompositeNode) {
      subsystems = ((OctCompositeNode) _node).getChildren();
    } else if (_node instanceof OctAlgorithmNode) {
    }

    if (subsystems != null) {
      while (subsystems.hasMoreElements()) {
        appendAlgorithmStatusChannels(_domDocument, _rootElement,
            (OctNode) subsystems.nextElement());
      }
    }
  }

  /**
   * Returns null after reporting when the node cannot give its type, so this lookup never throws
   * to its caller.
   */
  public String getSystemDomType(OctNode _node) {
    if (_node == null) {
      return OctNode.getRootSystemDomType();
    } else {
      try {
        return _node.getSystemDomType();
      }
      catch (OctException _e) {
        octDocument.reportException(_e);
        return null;
      }
    }
  }

  /**
   * Unlike getSystemDomType this does not report anything: a null node or a failing lookup throws
   * to the caller.
   */
  public String getChildSystemDomType(OctNode _childNode) throws OctException {
    if (_childNode == null) {
      throw new OctException("Child node is null");
    }
    return _childNode.getChildSystemDomType();
  }

  /**
   * A null node means the root system, whose name is taken from the document.
   */
  public String getSystemDomName(OctNode _node) {
    if (_node == null) {
      return OctNode.getRootSystemDomName(octDocument);
    } else {
      return _node.getSystemDomName(octDocument);
    }
  }

  /**
   * Returns null for the root itself; a node with no parent sits at top level, so its parent is
   * named as the root system.
   */
  public String getParentSystemDomName(OctNode _node) {
    if (_node == null) {
      return null;
    } else {
      OctNode parent = _node.getParent();
      if (parent == null) {
        return OctNode.getRootSystemDomName(octDocument);
      } else {
        return parent.getSystemDomName(octDocument);
      }
    }
  }

  /**
   * The users file is mandatory: an absent location throws instead of leaving the element out,
   * which aborts the whole system or channel build.
   */
  public void appendUsersDomData(Document _domDocument, Element _rootElement,
      OctNode _node) throws Exception {
    String usersFile = OctXMLFiles.getUsersFileLocation(octDocument, _node,
        false);
    if (usersFile != null) {
      OctXML.addTextNode2DOM(_domDocument, _rootElement,
          "users", usersFile);
    } else {
      throw new OctException("Users file is null");
    }
  }

  public void appendChatHostDomData(Document _domDocument, Element _rootElement) throws
      Exception {
    // The chat host is optional, but once it exists its output channel path must not be null or
    // the build throws.
    OctAlgorithmNode chatHost = octDocument.getChatHostAlgorithm();
    if (chatHost == null) {
      return;
    }
    String chatHostLocation = chatHost.getOutputChannelPath();
    if (chatHostLocation != null) {
      OctXML.addTextNode2DOM(_domDocument, _rootElement, "chatHost",
          chatHostLocation);
    } else {
      throw new OctException("Chat host location is null");
    }
  }

  /**
   * Fully qualified class names in the order child systems are grouped in the DOM: algorithms,
   * then sensors, then composites. Matching is on the exact runtime class name, so an instance of
   * a subclass matches none of these entries and is never written as a child.
   */
  protected static final String [] nodeClasses = {
                                   "com.tormerel.oct.elements.OctAlgorithmNode",
                                   "com.tormerel.oct.elements.OctSensorNode",
                                   "com.tormerel.oct.elements.OctCompositeNode"};

  /**
   * Makes one pass over the children per entry in nodeClasses, so the output lists all algorithm
   * children, then all sensors, then all composites. Example: children in the order sensor A,
   * algorithm B, composite C come out as B, A, C.
   */
  public void appendChildSystemsDOMData(Document _domDocument,
      Element _rootElement, OctNode _node) throws Exception {
    // sort by class to make a cleaner DOM
    /** ...Topnodes/Workspace */
    for (int nodeClassIndex = 0; nodeClassIndex < nodeClasses.length;
                                                    nodeClassIndex++) {
      // The enumeration is fetched again on every pass because the inner loop uses each one up.
      Enumeration topLevelNodes;
      if (_node == null) {
        topLevelNodes = octDocument.getTopLevelNodes();
      } else if (_node instanceof OctCompositeNode) {
        topLevelNodes = ( (OctCompositeNode) _node).getChildren();
      } else {
        // A node that is neither null nor composite has no children, so the method returns on the
        // first pass without adding anything.
        return;
      }
      while (topLevelNodes.hasMoreElements()) {
        appendSubsystemDOMData(_domDocument, _rootElement,
                               (OctNode) topLevelNodes.nextElement(),
                               nodeClassIndex);
      }
    }
  }

  /**
   * Writes one child element whose tag is the child's own DOM type, holding its file location and
   * map rectangle; a child whose class does not match the current pass is skipped here and written
   * on the pass for its class.
   */
  public void appendSubsystemDOMData(Document _domDocument,
      Element _rootElement, OctNode _childNode, int _nodeClassIndex) throws
      Exception {
    if (_childNode == null) {
      throw new OctException("Child node is null");
    }
    if (!_childNode.getClass().getName().equals(nodeClasses[_nodeClassIndex])) {
      return;
    }
    String nodeType = getChildSystemDomType(_childNode);
    Element childElement = _domDocument.createElement(nodeType);
    // The address is included so the child entry points at the child's own system file.
    appendMapLinkDOMData(_domDocument, childElement, _childNode, true);
    _rootElement.appendChild(childElement);
  }

  /**
   * Writes the node's icon rectangle as four corner coordinates, preceded by the node's file
   * location when _includeAddress is true; the case writer passes false because the case file
   * carries the whole tree inline.
   */
  public void appendMapLinkDOMData(Document _domDocument,
      Element _rootElement, OctNode _node, boolean _includeAddress) throws
      Exception {
    if (_includeAddress) {
      String nodeFile = OctXMLFiles.getOctNodeFileLocation(octDocument, _node,
          false);
      if (nodeFile == null) {
        throw new OctException("node File is null for child");
      }
      OctXML.addTextNode2DOM(_domDocument, _rootElement,
          "location", nodeFile);
    }
    // Throws rather than writing partial coordinates when the icon gives no bounds.
    Rectangle nodeMap = getOctNodeBounds(_node);
    if (nodeMap == null) {
      throw new OctException("node Map is null");
    }
    // map coordinates are clamped to a minimum of 1
    int mapLeft = Math.max(nodeMap.x, 1);
    int mapTop = Math.max(nodeMap.y, 1);
    // Right and bottom are computed from the unclamped origin, so clamping can change the size
    // that is read back. Example: bounds x -5, y 10, width 20, height 30 give mapLeft 1, mapTop
    // 10, mapRight 15, mapBottom 40, and loadOctIcon rebuilds a rectangle 14 wide instead of 20.
    int mapRight = Math.max(nodeMap.x + nodeMap.width, 1);
    int mapBottom = Math.max(nodeMap.y + nodeMap.height, 1);

    OctXML.addTextNode2DOM(_domDocument, _rootElement,
        "mapLeft", String.valueOf(mapLeft));
    OctXML.addTextNode2DOM(_domDocument, _rootElement,
        "mapTop", String.valueOf(mapTop));
    OctXML.addTextNode2DOM(_domDocument, _rootElement,
        "mapRight", String.valueOf(mapRight));
    OctXML.addTextNode2DOM(_domDocument, _rootElement,
        "mapBottom", String.valueOf(mapBottom));
  }

  /**
   * Bounds come from the node's icon; a null node and a node without an icon both throw
   * OctException.
   */
  public Rectangle getOctNodeBounds(OctNode _node) throws OctException {
    if (_node == null) {
      throw new OctException("node is null");
    }
    OctNodeIcon nodeIcon = _node.getNodeIcon();
    if (nodeIcon == null) {
      throw new OctException("node icon is null");
    }
    return nodeIcon.getBounds();
  }

  /**
   * Key and value are converted with toString, so both must be non-null; info is optional and
   * produces no info child when null.
   */
  public void appendKeyValuePair(Document _domDocument, Element _rootElement,
                                 String _tag, Object _key, Object _value,
                                 Object _info) throws Exception {
    Element paramElement = _domDocument.createElement(_tag);
    OctXML.addTextNode2DOM(_domDocument, paramElement,
        "key", _key.toString());
    OctXML.addTextNode2DOM(_domDocument, paramElement,
        "value", _value.toString());
    if (_info != null) {
      OctXML.addTextNode2DOM(_domDocument, paramElement,
          "info", _info.toString());
    }
    _rootElement.appendChild(paramElement);
  }

  /**
   * Writes an element named by _tag holding name and location children and an optional info child;
   * name and address must be non-null because toString is called on both. loadOctAlgorithmNode
   * reads input and output entries back in this same shape.
   */
  public void appendNameAddressPair(Document _domDocument,
                                    Element _rootElement, String _tag,
                                    Object _name, Object _address,
                                    Object _info) throws Exception {
    Element nameAddressElement = _domDocument.createElement(_tag);
    OctXML.addTextNode2DOM(_domDocument, nameAddressElement,
        "name", _name.toString());
    OctXML.addTextNode2DOM(_domDocument, nameAddressElement,
        "location", _address.toString());
    if (_info != null) {
      OctXML.addTextNode2DOM(_domDocument, nameAddressElement,
          "info", _info.toString());
    }
    _rootElement.appendChild(nameAddressElement);
  }

  /**
   * With _includeCaseData true, as the case writer uses it, this also writes the RBNB server path,
   * parameter info and raw channel strings with their info; the system writer passes false and
   * gets channel file locations instead. The algorithm class and factory channel are required in
   * both modes.
   */
  public void appendAlgorithmDOMData(Document _domDocument,
      Element _rootElement, OctAlgorithmNode _algNode,
      boolean _includeCaseData) throws Exception {
    if (_algNode == null) {
      throw new OctException("Algorithm node is null");
    }

      /** Append RBNB server address */
      if (_includeCaseData) {
        // Required only in case mode, where loadOctAlgorithmNode later insists on finding exactly
        // one such element.
        String rbnbServerPath = _algNode.getRbnbServerPath();
        if (rbnbServerPath != null) {
          OctXML.addTextNode2DOM(_domDocument, _rootElement,
              "rbnbServerPath", rbnbServerPath);
        } else {
          throw new OctException("rbnbServerPath for " + _algNode + " is null");
        }
      }

      /** Append algorithm class */
      String algorithmClass = _algNode.getAlgorithmClass();
      if (algorithmClass != null) {
        OctXML.addTextNode2DOM(_domDocument, _rootElement,
            "algorithmClass", algorithmClass);
      } else {
        throw new OctException("algorithmClass for " + _algNode + " is null");
      }


      // Written under the tag algorithmServer, which is the name loadOctAlgorithmNode reads it
      // back from.
      String algorithmServerChannel = _algNode.getAlgorithmFactoryChannel();
      if (algorithmServerChannel != null) {
        OctXML.addTextNode2DOM(_domDocument, _rootElement,
            "algorithmServer", algorithmServerChannel);
      } else {
        throw new OctException("algorithmServerChannel for " + _algNode + " is null");
      }


    /** Append algorithm parameters */
    Hashtable properties = _algNode.getProperties();
    // Each remaining property becomes a param element in the Hashtable's enumeration order, which
    // need not match insertion order.
    Hashtable propertiesInfo = _algNode.getPropertiesInfo();
        Enumeration e = properties.keys();
        while (e.hasMoreElements()) {
          Object key = e.nextElement();
      String keyString = key.toString();
      // The four channel vectors live in the property table but are written separately as input
      // and output elements by appendAlgChannels; loadOctAlgorithmNode rebuilds them from those
      // elements under the same keys.
      if (keyString.equals("InputChannelNames") ||
          keyString.equals("OutputChannelNames") ||
          keyString.equals("InputChannels") ||
          keyString.equals("OutputChannels")) {
        continue;
      }
          Object value = properties.get(key);
          // In case mode, a key with no entry in the info table gets a null info and therefore no
          // info child.
          Object info = (_includeCaseData == true) ?
              propertiesInfo.get(key) : null;
        if (value == null) {
          throw new OctException("null value for " + key + " in " + _algNode);
        }
          appendKeyValuePair(_domDocument, _rootElement, "param",
              key, value, info);
        }

    /** Append input channels */
    appendAlgChannels(_domDocument, _rootElement, _algNode,
        OctPort.INPUT, _includeCaseData);

    /** Append output channels*/
    appendAlgChannels(_domDocument, _rootElement, _algNode,
        OctPort.OUTPUT, _includeCaseData);
  }

  /**
   * Writes one inputStatus entry per child algorithm node and one outputStatus entry per output of
   * the subsystem's own algorithm node. The i-th child algorithm is paired with the i-th input
   * channel name of the subsystem algorithm, so that name list must have at least as many entries
   * as there are child algorithm nodes.
   */
  public void appendSubsystemAlgChannels(Document _domDocument,
                               Element _rootElement,
                               OctCompositeNode _node) throws Exception {
    // adds algorithm status channels
    OctAlgorithmNode subsystemAlgNode = _node.getSubsystemAlgorithmNode();
    // This check comes before the child count, so a composite without a subsystem algorithm throws
    // even when it has no algorithm children.
    if (subsystemAlgNode == null) {
      throw new OctException("null subsystemAlgNode for " + _node.getName());
    }
    Vector algNodes = _node.getChildAlgorithmNodes();
    int nAlgNodes = algNodes.size();
    // With no child algorithms neither inputs nor outputs are written, even if the subsystem
    // algorithm has outputs.
    if (nAlgNodes == 0) {
      return;
    }
    Vector inputChannelNames = subsystemAlgNode.getInputChannelNames();
    for (int i = 0; i < nAlgNodes; i++) {
      OctAlgorithmNode childAlgNode = (OctAlgorithmNode) algNodes.elementAt(i);
      OctNode childNode;
      // A child algorithm that stands for a nested subsystem is addressed through that subsystem's
      // node file instead of its own.
      if (childAlgNode.getSubsystemNode() != null) {
        childNode = childAlgNode.getSubsystemNode();
      } else {
        childNode = childAlgNode;
      }
      String inputChannelFile = OctXMLFiles.getOctNodeFileLocation(
          octDocument, childNode, false);
      appendNameAddressPair(_domDocument, _rootElement,
                            "inputStatus",
                            inputChannelNames.elementAt(i),
                            inputChannelFile,
                            null);
    }
    Vector outputChannelNames = subsystemAlgNode.getOutputChannelNames();
    Vector outputChannels = subsystemAlgNode.getOutputChannels();
    // The count comes from the names vector; the channels vector is read at the same positions and
    // must be at least as long.
    int nOutputs = outputChannelNames.size();
    for (int i = 0; i < nOutputs; i++) {
      // The address is a plain concatenation of the output path and the channel, so any separator
      // must already be part of one of them; for example path srv/sub/ and channel level give
      // srv/sub/level.
      String outputChannelAddress = subsystemAlgNode.getOutputChannelPath() +
          outputChannels.elementAt(i);
      appendNameAddressPair(_domDocument, _rootElement,
                            "outputStatus",
                            outputChannelNames.elementAt(i),
                            outputChannelAddress,
                            null);
    }
  }

  /**
   * Builds the input or output entries of one direction, chosen by comparing _direction with
   * OctPort.INPUT and OctPort.OUTPUT; any other value throws. In case mode the location is the
   * stored channel string plus its info; otherwise it is derived per variable: the owning node's
   * name for subsystem algorithm inputs, the raw channel for subsystem algorithm outputs, or a
   * variable file location for ordinary algorithms.
   */
  public void appendAlgChannels(Document _domDocument,
                               Element _rootElement,
                               OctAlgorithmNode _algNode,
                               int _direction,
                               boolean _includeCaseData) throws Exception {
    Vector channelNames = null;
    Vector channels = null;
    Vector channelInfos = null;
    String tag;
    if (_direction == OctPort.INPUT) {
      tag = "input";
      channelNames = _algNode.getInputChannelNames();
      channels = _algNode.getInputChannels();
      // Info vectors are fetched only in case mode, because only that branch reads them below.
      if (_includeCaseData == true) {
        channelInfos = _algNode.getInputChannelsInfo();
      }
    } else if (_direction == OctPort.OUTPUT) {
      tag = "output";
      channelNames = _algNode.getOutputChannelNames();
      channels = _algNode.getOutputChannels();
      if (_includeCaseData == true) {
        channelInfos = _algNode.getOutputChannelsInfo();
      }
    } else {
      throw new OctException("bad direction for channels");
    }
    if (channels == null) {
      // A null channel vector is tolerated only for an algorithm that stands for a subsystem,
      // which then gets no entries for this direction.
      if (_algNode.getSubsystemNode() != null) {
        // missing channels are allowed for subsystem algorithms
        return;
      }
      throw new OctException("Channels of " + _algNode + "are null");
    }
    // Names and infos are read at the same index as channels, so those vectors must be at least as
    // long as the channel vector.
    int nChannels = channels.size();
    for (int i = 0; i < nChannels; i++) {
      String channelFile;
      Object info;
      if (_includeCaseData == true) {
        channelFile = channels.elementAt(i).toString();
        info = channelInfos.elementAt(i);
      } else {
        // Variable i of the given direction must line up with channel i for the derived addresses
        // to match the names written alongside them.
        OctVariable var = _algNode.getVariableFromIndex(i, _direction);
        // subsystem algorithms use node names or raw channels
        if (_algNode.getSubsystemNode() != null) {
          if (_direction == OctPort.INPUT) {
            channelFile = var.getNode().getName();
          } else if (_direction == OctPort.OUTPUT) {
            channelFile = channels.elementAt(i).toString();
          } else {
            throw new OctException("bad direction for channels");
          }
        } else {
          channelFile = OctXMLFiles.getAlgorithmVariableFileLocation(
              octDocument, var, _direction, false);
        }
        info = null;
      }
      appendNameAddressPair(_domDocument, _rootElement,
          tag,
          channelNames.elementAt(i),
          channelFile,
          info);
    }
  }

  /**
   * Writes one output entry per output variable of the sensor, named by the variable and addressed
   * by its sensor variable file location; no input entries are written for sensors.
   */
  public void appendSourceDOMData(Document _domDocument, Element _rootElement,
      OctSensorNode _sensorNode) throws Exception {
    if (_sensorNode == null) {
      throw new OctException("Sensor node is null");
    }
    /** Append output channels */
    Enumeration e = _sensorNode.getVariables(OctPort.OUTPUT).
        elements();
    while (e.hasMoreElements()) {
      OctVariable variable = (OctVariable) e.nextElement();
      String channelFile =
          OctXMLFiles.getSensorVariableFileLocation(octDocument, variable, false);
      Object info = null;
      appendNameAddressPair(_domDocument, _rootElement,
                            "output",
                            variable.getName(), channelFile, info);
    }
  }

  /**
   * Builds the channel XML describing a variable.
   *
   * @param _node the originating node
   * @param _variable the channel in question
   * @return the XML string
   */

  public String getChannelXML(OctNode _node, OctVariable _variable) throws
      Exception {
    Document domDocument = buildChannelDom(_node, _variable);
    return OctXML.toString(domDocument);
  }

  /**
   * Describes one variable's channel: users file, optional chat host, the data channel, then a
   * parent entry for every node from findParents and a usedBy entry for every node from
   * findUsedByNodes, each with its node file location. As in buildSystemDom, only
   * ParserConfigurationException is reported and turned into null; a missing users file throws.
   */
  public Document buildChannelDom(OctNode _node, OctVariable _variable) throws Exception {
    try {
      Document domDocument = OctXML.createDOM("ohm:channel");
      Element rootElement = domDocument.getDocumentElement();

      // The node argument is used only to find the users file; the rest of the description comes
      // from the variable.
      appendUsersDomData(domDocument, rootElement, _node);
      appendChatHostDomData(domDocument, rootElement);

      /** dataChannel */
      String dataChannel = _variable.getDataChannel();
      OctXML.addTextNode2DOM(domDocument, rootElement,
          "dataChannel", dataChannel);

      /** Parents */
      Vector parents = _variable.findParents(octDocument);
      Enumeration e = parents.elements();
      while (e.hasMoreElements()) {
        OctNode parent = (OctNode) e.nextElement();
        String parentName = getSystemDomName(parent);
        String parentFile = OctXMLFiles.getOctNodeFileLocation(octDocument,
            parent, false);
        Object info = null;
        appendNameAddressPair(domDocument, rootElement,
                              "parent",
                              parentName, parentFile, info);
      }

      /** Used By */
      Vector usedByNodes = _variable.findUsedByNodes(octDocument);
      Enumeration e1 = usedByNodes.elements();
      while (e1.hasMoreElements()) {
        OctNode usedBy = (OctNode) e1.nextElement();
        String userByName = getSystemDomName(usedBy);
        String usedByFile = OctXMLFiles.getOctNodeFileLocation(octDocument,
            usedBy, false);
        Object info = null;
        appendNameAddressPair(domDocument, rootElement,
                              "usedBy",
                              userByName, usedByFile, info);
      }
      return domDocument;
    } catch (ParserConfigurationException pce) {
      octDocument.reportException(pce);
    }
    return null;
  }

  /* Methods that deal with the Users list */


  public String getUserlistXML() throws Exception {
    // Delegates entirely to the document; nothing is built here.
    return octDocument.getOctUsersXML();
  }

  /**
   * Builds the case XML describing the whole document.
   *
   * @param _serverAddress the OCT server address
   * @return the XML string
   */
  public String getOctCaseXML(String _serverAddress) throws Exception {
    Document domDocument = buildOctCaseDom(_serverAddress);
    return OctXML.toString(domDocument);
  }

  /**
   * Builds the full case: a leading comment with the generation time, then an octcase root holding
   * server name, server address, subscription start, every top-level node with its whole subtree,
   * and every link. Nodes are appended before links, which loadOctCaseXML depends on because
   * loading a link looks up its end nodes by name. A ParserConfigurationException is reported and
   * a null document returned.
   */
  public Document buildOctCaseDom(String _serverAddress) throws Exception {
    /** Create the document */
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setValidating(true);
    factory.setNamespaceAware(true);
    Document domDocument = null;
    try {
      DocumentBuilder builder = factory.newDocumentBuilder();

      domDocument = builder.newDocument();

      /** Add the comment, adding the date */
      SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy 'at' hh:mm:ss a zzz");
      // Formats the current time as month, day and year with a 12-hour clock, an AM or PM marker
      // and the time zone, using the default locale.
      String dateString = formatter.format(new Date());
      String comment =
          "\n\n OCT case description, generated using 'oct_schema.xsd'\n" +
          "Generated on " + dateString + "\n";

      // Appending the comment before the root element places it first in the document.
      domDocument.appendChild(domDocument.createComment(comment));

      /** add <octcase> tag */
      Element rootElement = domDocument.createElement("octcase");
      rootElement.setAttribute("xmlns:xsi",
                               "http://www.w3.org/2001/XMLSchema-instance");
      rootElement.setAttribute("xsi:noNamespaceSchemaLocation",
                               "http://schemas.example/schema/oct_schema.xsd");
      rootElement.setAttribute("xmlns:ohm",
                               "foo");

      /** add server name, address and subscription start */
      OctXML.addTextNode2DOM(domDocument, rootElement,
          OCT_SERVER_NAME_TAG, octDocument.getServerName());
      OctXML.addTextNode2DOM(domDocument, rootElement,
          OCT_SERVER_ADDRESS_TAG, _serverAddress);
      OctXML.addTextNode2DOM(domDocument, rootElement,
          SUBSCRIPTION_START_TAG, octDocument.getSubscriptionStart());

      Enumeration e = octDocument.getTopLevelNodes();
      while (e.hasMoreElements()) {
        appendCaseNodeDOMData(domDocument, rootElement, (OctNode) e.nextElement());
      }
      Enumeration e1 = octDocument.getLinks();
      while (e1.hasMoreElements()) {
        appendCaseLinkDOMData(domDocument, rootElement, (OctLink) e1.nextElement());
      }
      // The root is attached only after it is filled, and so follows the comment node.
      domDocument.appendChild(rootElement);
    }
    catch (ParserConfigurationException pce) {
      octDocument.reportException(pce);
    }
    return domDocument;
  }


  /* Methods that deal with the Case XML */

  public void appendCaseLinkDOMData(Document _domDocument, Element _rootElement,
                                    OctLink _link) throws Exception {
    if (_link == null) {
      throw new OctException("Link is null");
    }
    Element linkElement = _domDocument.createElement("ohm:link");
    OctXML.addTextNode2DOM(_domDocument, linkElement, "name",
                           _link.getName());

    OctPort sourcePort = _link.getOutputPort();
    OctPort sourceParent = sourcePort.getParentPort();
    if (sourceParent != null) {
      sourcePort = sourceParent;
    }
    OctNode sourceNode = sourcePort.getNode();
    // The index is the port's position on its node, the same number loadOctPorts checks when ports
    // are read back in ascending order from 0.
    String sourcePortIndex = String.valueOf(sourceNode.getPortIndex(
        sourcePort));
    OctXML.addTextNode2DOM(_domDocument, linkElement, "sourceNode",
                           sourceNode.getName());
    OctXML.addTextNode2DOM(_domDocument, linkElement, "sourceIndex",
                           sourcePortIndex);

    OctPort sinkPort = _link.getInputPort();
    OctPort sinkParent = sinkPort.getParentPort();
    if (sinkParent != null) {
      sinkPort = sinkParent;
    }
    OctNode sinkNode = sinkPort.getNode();
    String sinkPortIndex = String.valueOf(sinkNode.getPortIndex(sinkPort));
    OctXML.addTextNode2DOM(_domDocument, linkElement, "sinkNode",
                           sinkNode.getName());
    OctXML.addTextNode2DOM(_domDocument, linkElement, "sinkIndex",
                           sinkPortIndex);

    OctLinkIcon linkIcon = _link.getLinkIcon();
    // The label element is optional; when it is absent loadOctLink sets no label position.
    Point pos = linkIcon.getLabelPosition();
    if (pos != null) {
      Element labelElement = _domDocument.createElement("label");
      OctXML.addTextNode2DOM(_domDocument, labelElement, "x",
                             String.valueOf(pos.x));
      OctXML.addTextNode2DOM(_domDocument, labelElement, "y",
                             String.valueOf(pos.y));
      linkElement.appendChild(labelElement);
    }

    _rootElement.appendChild(linkElement);
  }

  /**
   * Writes a variable under the tag given by _id, inputVariable or outputVariable in the case
   * writer, with name, forced full name, the usefullname flag and, only when non-negative, its
   * index; loadOctVariables reads the same fields and turns a missing index into -1.
   */
  public void appendCaseVariableDOMData(Document _domDocument,
                                        Element _rootElement,
                                        OctVariable _var, String _id) throws
      Exception {
    Element varElement = _domDocument.createElement(_id);
    OctXML.addTextNode2DOM(_domDocument, varElement, "name",
                           _var.getName());
    OctXML.addTextNode2DOM(_domDocument, varElement, "fullname",
                           _var.getForcedFullName());
    OctXML.addTextNode2DOM(_domDocument, varElement, "usefullname",
                           _var.usingFullName() ?
                           "true" : "false");
    int index = _var.getIndex();
    if (index >= 0) {
      OctXML.addTextNode2DOM(_domDocument, varElement, "index",
                             String.valueOf(index));
    }
    _rootElement.appendChild(varElement);
  }

  /**
   * Writes a Port element with its direction tag, its index on the node and its icon position. A
   * port without a child port lists its variables; a port with one writes a ChildPort element
   * instead, holding the child port's position and the top-left corner of the child's node icon.
   */
  public void appendCasePortDOMData(Document _domDocument, Element _rootElement,
                                    OctPort _port) throws Exception {
    if (_port == null) {
      throw new OctException("Port is null");
    }
    Element portElement = _domDocument.createElement("Port");
    OctXML.addTextNode2DOM(_domDocument, portElement, "direction",
                           OctPort.getTag(_port.getDirection()));
    OctXML.addTextNode2DOM(_domDocument, portElement, "index",
                           String.valueOf(_port.getNode().getPortIndex(_port)));
    OctXML.addTextNode2DOM(_domDocument, portElement,
                           "position",
                           _port.getPortIcon().getPositionTag());

    OctPort childPort = _port.getChildPort();
    if (childPort == null) {
      Enumeration e = _port.getVariablesEnumeration();
      while (e.hasMoreElements()) {
        OctVariable var = (OctVariable) e.nextElement();
        int index = var.getIndex();
        // A variable is referenced by its index when that is 0 or more and by its forced full name
        // otherwise; loadOctPorts resolves the reference by full name for sensor nodes and by
        // index for algorithm nodes.
        String varID = (index >= 0) ? String.valueOf(index) :
            var.getForcedFullName();
        OctXML.addTextNode2DOM(_domDocument, portElement,
                               "variable", varID);

      }
    } else {
      Element childPortElement = _domDocument.createElement("ChildPort");
      OctXML.addTextNode2DOM(_domDocument, childPortElement,
                             "position",
                             childPort.getPortIcon().getPositionTag());
      // Only x and y are written; loadOctPorts puts them back onto the child icon's existing
      // bounds and keeps its width and height.
      Rectangle bounds = childPort.getNode().getNodeIcon().getBounds();
      OctXML.addTextNode2DOM(_domDocument, childPortElement,
                             "mapLeft",
                             String.valueOf(bounds.x));
      OctXML.addTextNode2DOM(_domDocument, childPortElement,
                             "mapTop",
                             String.valueOf(bounds.y));
      portElement.appendChild(childPortElement);

    }
    _rootElement.appendChild(portElement);
  }

  /**
   * Writes the same ChildPort element that appendCasePortDOMData builds inline: the child port's
   * position and the left and top of its node icon.
   */
  public void appendCaseChildPortDOMData(Document _domDocument,
                                        Element _rootElement,
                                        OctPort _childPort) throws Exception {
    Element childPortElement = _domDocument.createElement("ChildPort");
    OctXML.addTextNode2DOM(_domDocument, childPortElement,
                           "position",
                           _childPort.getPortIcon().getPositionTag());
    Rectangle bounds = _childPort.getNode().getNodeIcon().getBounds();
    OctXML.addTextNode2DOM(_domDocument, childPortElement,
                            "mapLeft",
                            String.valueOf(bounds.x));
    OctXML.addTextNode2DOM(_domDocument, childPortElement,
                            "mapTop",
                            String.valueOf(bounds.y));
    _rootElement.appendChild(childPortElement);
  }

  /**
   * Writes a node under its own DOM type with its name, an icon element, its ports, its input and
   * output variables and data for its class, recursing into composite children so the whole
   * subtree nests inside the node element. Sensors add nothing more, algorithms add their case
   * data, and any other class throws. The element is attached to _rootElement only at the end,
   * once all its content is built.
   */
  public void appendCaseNodeDOMData(Document _domDocument,
                                    Element _rootElement, OctNode _node) throws
      Exception {
    if (_node == null) {
      throw new OctException("Node is null");
    }
    Element nodeElement = _domDocument.createElement(_node.getSystemDomType());
    OctXML.addTextNode2DOM(_domDocument, nodeElement, "name",
                           _node.getName());

    /** Append node icon parameters */
    Element iconElement = _domDocument.createElement("icon");
    // The icon gets map corners but no file location, since the case stores everything inline.
    appendMapLinkDOMData(_domDocument, iconElement, _node, false);
    OctNodeIcon nodeIcon = _node.getNodeIcon();
    ImageIcon imageIcon = nodeIcon.getImageIcon();
    if (imageIcon != null) {
      // The icon is painted onto an RGB buffer with no alpha channel, so transparent areas come
      // out black in the stored PNG. An icon reporting a zero or negative size, as ImageIcon does
      // when its image never loaded, makes the BufferedImage constructor throw.
      BufferedImage myImg = new BufferedImage(imageIcon.getIconWidth(),
                                              imageIcon.getIconHeight(),
                                              BufferedImage.TYPE_INT_RGB);
      Graphics2D g = (Graphics2D) myImg.getGraphics();
      imageIcon.paintIcon(null, g, 0, 0);
      g.dispose();
      ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();

      ImageIO.write(myImg,
                    "png",
                    byteArrayStream);

      byte[] imageBytes = byteArrayStream.toByteArray();
      // The PNG bytes are Base64-encoded into a text node; loadOctIcon decodes them back into an
      // ImageIcon.
      byte[] encodedImage = Base64.encode(imageBytes);
      String str = new String(encodedImage);
      OctXML.addTextNode2DOM(_domDocument, iconElement,
                             "image",
                             str);
    }
    nodeElement.appendChild(iconElement);

    /** Append ports  and variables */
    Enumeration e = _node.getPorts();
    while (e.hasMoreElements()) {
      appendCasePortDOMData(_domDocument, nodeElement, (OctPort) e.nextElement());
    }
    // Ports are written before variables here, but the loader reads variables first because port
    // entries refer to them.
    e = _node.getVariablesEnumeration(OctPort.INPUT);
    while (e.hasMoreElements()) {
      appendCaseVariableDOMData(_domDocument, nodeElement,
                                (OctVariable) e.nextElement(),
                                "inputVariable");
    }
    e = _node.getVariablesEnumeration(OctPort.OUTPUT);
    while (e.hasMoreElements()) {
      appendCaseVariableDOMData(_domDocument, nodeElement,
                                (OctVariable) e.nextElement(),
                                "outputVariable");
    }

    // Append data for class specific fields

    /** ...Sensor node */
    if (_node instanceof OctSensorNode) {
    }

    /** ...Algorithm node */
    else if (_node instanceof OctAlgorithmNode) {
      OctAlgorithmNode algorithmNode = (OctAlgorithmNode) _node;
      appendAlgorithmDOMData(_domDocument, nodeElement, algorithmNode, true);
    }

    /** ...Subsystem node */
    else if (_node instanceof OctCompositeNode) {
      // Children are written inside this node's element, so the nesting of the case file follows
      // the composite tree.
      OctCompositeNode compositeNode = (OctCompositeNode) _node;
      Enumeration e1;
      e1 = compositeNode.getChildren();
      while (e1.hasMoreElements()) {
        appendCaseNodeDOMData(_domDocument, nodeElement,
                              (OctNode) e1.nextElement());
      }
    } else {
      throw new OctException("unknown node type");
    }

    _rootElement.appendChild(nodeElement);
  }

  /**
   * Reads a case file written by buildOctCaseDom into the document: server name, server address
   * and subscription start first, then each top-level ohm:source, ohm:algorithm, ohm:system and
   * ohm:link child in document order. Each of the three header tags must occur exactly once. Any
   * failure, an unknown element name included, is reported through the document and stops the
   * load, leaving whatever was already added in place.
   */
  public void loadOctCaseXML(String _filename) {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // do not resolve external entities or DTDs
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

      // If the parser rejects one of the features above, setFeature throws before parsing starts
      // and the catch below reports it.
      DocumentBuilder builder = factory.newDocumentBuilder();
      Document document = builder.parse(new File(_filename));
      Element rootNode = document.getDocumentElement();
      String serverName = getNodeText(getUnaryChildElement(rootNode,
                                                           OCT_SERVER_NAME_TAG));

      octDocument.setServerName(serverName);
      String serverAddress = getNodeText(getUnaryChildElement(rootNode,
                                                           OCT_SERVER_ADDRESS_TAG));

      // The server address goes to the frame rather than the document, and the library tree is
      // refreshed straight after it is set.
      octDocument.getOctMdiFrame().setServerIPAddress(serverAddress);
      octDocument.getOctMdiFrame().refreshLibraryTree();

      String subscriptionStart = getNodeText(getUnaryChildElement(rootNode,
                                             SUBSCRIPTION_START_TAG));
      octDocument.setSubscriptionStart(subscriptionStart);

      Node childNode = rootNode.getFirstChild();
      while (childNode != null) {
        String xmlNodeName = childNode.getNodeName();
        // Whitespace between elements arrives as #text nodes and is skipped, as are the header
        // tags already read above; a comment inside the root has a different node name and reaches
        // the unknown-label branch.
        if (xmlNodeName.equals("#text") ||
            xmlNodeName.equals(OCT_SERVER_NAME_TAG) ||
            xmlNodeName.equals(SUBSCRIPTION_START_TAG) ||
            xmlNodeName.equals(OCT_SERVER_ADDRESS_TAG)) {;
        } else if (xmlNodeName.equals("ohm:source") ||
                 xmlNodeName.equals("ohm:algorithm") ||
                 xmlNodeName.equals("ohm:system")) {
          // A null parent makes loadOctNode add the node to the document's top level.
          loadOctNode(childNode, null);
        } else if (xmlNodeName.equals("ohm:link")) {
          // A link must come after the nodes it connects, since loadOctLink finds its end nodes by
          // name among those already loaded.
          loadOctLink(childNode);
        } else {
          throw new Exception("Unknown node label: " + xmlNodeName);
        }
        childNode = childNode.getNextSibling();
      }
    } catch (Exception e) {
      octDocument.reportException(e);
    }
  }

  /**
   * Creates the node for the element's tag, then sets its name, icon bounds and image, input and
   * output variables and ports, and finally attaches it to _parent or to the document's top level.
   * Variables are loaded before ports because port entries refer to variables. For a composite,
   * the children are already loaded and attached inside loadOctCompositeNode before this method
   * sets the composite's own name and ports.
   */
  public OctNode loadOctNode(Node _xmlNode, OctCompositeNode _parent) throws
      Exception {
    OctNode newOctNode = null;

    String xmlNodeName = _xmlNode.getNodeName();
    if (xmlNodeName.equals("ohm:source")) {
      newOctNode = loadOctSensorNode(_xmlNode);
    } else if (xmlNodeName.equals("ohm:algorithm")) {
      newOctNode = loadOctAlgorithmNode(_xmlNode);
    } else if (xmlNodeName.equals("ohm:system")) {
      newOctNode = loadOctCompositeNode(_xmlNode);
    } else {
      throw new Exception("Unknown node label: " + xmlNodeName);
    }

    // Each loader either returns a new node or throws, so this guards against a loader that
    // returns null.
    if (newOctNode == null) {
      throw new Exception("Null node constructed in loadOctNode");
    }

    newOctNode.setName(getNodeText(getUnaryChildElement(_xmlNode,
        "name")));
    loadOctIcon(newOctNode,
        getUnaryChildElement(_xmlNode, "icon"));
    loadOctVariables(newOctNode, _xmlNode, OctPort.INPUT);
    loadOctVariables(newOctNode, _xmlNode, OctPort.OUTPUT);
    if (newOctNode instanceof OctAlgorithmNode) {
      OctAlgorithmNode algNode = (OctAlgorithmNode) newOctNode;
      algNode.setInputChannelsToNULL();
    }
    loadOctPorts(newOctNode, _xmlNode);

    if (_parent != null) {
      _parent.addChild(newOctNode);
    } else {
      octDocument.addTopLevelNode(newOctNode);
    }

    return newOctNode;
  }

  /**
   * Rebuilds bounds from the four corners written by appendMapLinkDOMData, taking width and height
   * as differences; for example mapLeft 1, mapTop 10, mapRight 15, mapBottom 40 give a rectangle
   * at 1,10 sized 14 by 30. Text that is not a decimal integer throws NumberFormatException.
   */
  public void loadOctIcon(OctNode _octNode, Node _xmlNode) throws Exception {
    int mapLeft = Integer.valueOf(getNodeText(getUnaryChildElement(_xmlNode,
                                              "mapLeft"))).intValue();
    int mapTop = Integer.valueOf(getNodeText(getUnaryChildElement(_xmlNode,
                                             "mapTop"))).intValue();
    int mapRight = Integer.valueOf(getNodeText(getUnaryChildElement(_xmlNode,
                                              "mapRight"))).intValue();
    int mapBottom = Integer.valueOf(getNodeText(getUnaryChildElement(_xmlNode,
                            "mapBottom"))).intValue();
    _octNode.getNodeIcon().setBounds( new Rectangle(mapLeft, mapTop,
                                      mapRight - mapLeft, mapBottom - mapTop));

    // The image is optional; when present it replaces the icon image after Base64 decoding.
    Node imageNode = getUnaryChildElement(_xmlNode, "image", false);
    if (imageNode != null) {
      String imageString = getNodeText(imageNode);
      byte[] decodedImage = Base64.decode(imageString.getBytes());
      ImageIcon icon = new ImageIcon(decodedImage);
      _octNode.getNodeIcon().setImageIcon(icon);

    }
  }

  public void loadOctVariables(OctNode _octNode, Node _xmlNode,
                               int _direction) throws Exception {
    // For a direction other than INPUT or OUTPUT the label is empty, which no element name can
    // match, so nothing is loaded.
    String label = (_direction == OctPort.INPUT) ?
        "inputVariable" :
        (_direction == OctPort.OUTPUT) ? "outputVariable" :
        "";
    Vector variableNodes = getChildElements(_xmlNode, label, false);
    for (Enumeration e = variableNodes.elements(); e.hasMoreElements(); ) {
      Node variableNode = (Node) e.nextElement();
      String varName = getNodeText(getUnaryChildElement(variableNode, "name"));
      String fullVarName = getNodeText(getUnaryChildElement(variableNode, "fullname"));
      // Any text other than exactly true, including True, gives false.
      boolean useFullName = ( (getNodeText(getUnaryChildElement(variableNode,
          "usefullname")).equals("true"))
                             ? true : false);
      Node keyNode = getUnaryChildElement(variableNode, "index",
                                   false);
      // A missing index becomes -1, matching the writer, which leaves negative indexes out.
      int index = (keyNode != null) ?
          Integer.valueOf(getNodeText(keyNode)).intValue() : -1;
      OctVariable newVariable = new OctVariable(varName, fullVarName, _octNode,
                        useFullName, index);
      _octNode.addVariable(newVariable, _direction);
    }
  }

  /**
   * Returns the port position flag whose tag matches the argument. Throws an
   * exception if the position doesn't match any of the four known port
   * positions.
   *
   * @param _position the position tag
   * @return the matching position flag
   * @throws OctException
   */
  public int getPortPositionFlag(String _position) throws OctException {
    int [] pos = { OctPortIcon.LEFT,
                   OctPortIcon.RIGHT,
                   OctPortIcon.TOP,
                   OctPortIcon.BOTTOM};
    for (int i = 0; i < 4; i++) {
      // Each flag is compared through its own tag from OctPortIcon.getPositionTag, the same method
      // the writer uses, so reader and writer agree on the text.
      if (_position.equals(OctPortIcon.getPositionTag(pos[i]))) {
        return pos[i];
      }
    }
    throw new OctException("unknown port position:" + _position);
  }

  /**
   * Recreates the node's ports in file order through addPort, and the index check makes sure each
   * written index equals the running count. Example: indexes 0, 1, 2 load; 0, 2 fails on the
   * second port because count is then 1.
   */
  public void loadOctPorts(OctNode _octNode, Node _xmlNode) throws Exception {
    Vector portNodes = getChildElements(_xmlNode, "Port", false);
    int count = 0;
    for (Enumeration e = portNodes.elements(); e.hasMoreElements(); ) {
      Node portNode = (Node) e.nextElement();
      String dir = getNodeText(getUnaryChildElement(portNode, "direction"));
      int direction;
      if (dir.equals(OctPort.getTag(OctPort.INPUT))) {
        direction = OctPort.INPUT;
      } else if (dir.equals(OctPort.getTag(OctPort.OUTPUT))) {
        direction = OctPort.OUTPUT;
      } else {
        throw new OctException("Unknown direction " + dir);
      }
      int index = Integer.valueOf(getNodeText(getUnaryChildElement(portNode,
                                              "index"))).intValue();
      if (index != count) {
        throw new OctException("Ports not read in ascending index order");
      } else {
        count++;
      }
      // The port is created with an empty name; the direction read above decides whether it is an
      // input or an output.
      OctPort port = _octNode.addPort("", direction);
      port.getPortIcon().setPosition(getPortPositionFlag(
          getNodeText(getUnaryChildElement(portNode, "position"))));

      Vector variableNodes = getChildElements(portNode, "variable",
                                              false);
      for (Enumeration ev = variableNodes.elements(); ev. hasMoreElements(); ) {
        Node variableNode = (Node) ev.nextElement();
        String varID = getNodeText(variableNode);
        // Sensor variables are looked up by forced full name and algorithm variables by integer
        // index, which throws NumberFormatException if the text is a name; a port of any other
        // node type that lists variables throws.
        if (_octNode instanceof OctSensorNode) {
          port.addVariable(_octNode.getVariableFromForcedFullName(varID, direction));
        } else if (_octNode instanceof OctAlgorithmNode) {
          port.addVariable(_octNode.getVariableFromIndex(Integer.valueOf(
              varID), direction));
        } else {
          throw new OctException("variable data found for non sensor or algorithm node");
        }
      }
      // A ChildPort entry requires the port just created to already have a child port; otherwise
      // loading throws.
      Node childPortNode = getUnaryChildElement(portNode, "ChildPort", false);
      if (childPortNode != null) {
        OctPort childPort = port.getChildPort();
        if (childPort == null) {
          throw new OctException("null childport");
        }
        childPort.getPortIcon().setPosition(getPortPositionFlag(
                                            getNodeText(getUnaryChildElement(
            childPortNode, "position"))));
        OctNodeIcon nodeIcon = childPort.getNode().getNodeIcon();
        // Only x and y are replaced; the width and height of the child's icon stay as loaded from
        // the child's own icon element.
        Rectangle bounds = nodeIcon.getBounds();
        bounds.x = Integer.valueOf(getNodeText(getUnaryChildElement(
            childPortNode, "mapLeft"))).intValue();
        bounds.y = Integer.valueOf(getNodeText(getUnaryChildElement(
            childPortNode, "mapTop"))).intValue();
        nodeIcon.setBounds(bounds);
      }

    }
  }

  /**
   * Only checks the tag and creates an unnamed sensor; name, icon, variables and ports are filled
   * in afterwards by loadOctNode.
   */
  public OctSensorNode loadOctSensorNode(Node _xmlNode) throws Exception {
    if (!_xmlNode.getNodeName().equals("ohm:source")) {
      throw new Exception("Non sensor node passed to loadOctSensorNode ");
    }
    OctSensorNode newNode = new OctSensorNode("");
    return newNode;
  }

  /**
   * Children are loaded and attached to the new composite here, in document order, before
   * loadOctNode sets up the composite itself; other child elements such as name, icon and Port are
   * passed over by this loop.
   */
  public OctCompositeNode loadOctCompositeNode(Node _xmlNode) throws
      Exception {
    if (!_xmlNode.getNodeName().equals("ohm:system")) {
      throw new Exception(
          "Non composite node passed to loadOctCompositeNode ");
    }
    OctCompositeNode parentOctNode = new OctCompositeNode("");

    Node childXmlNode = _xmlNode.getFirstChild();
    while (childXmlNode != null) {
      String xmlNodeName = childXmlNode.getNodeName();
      if (xmlNodeName.equals("ohm:source") ||
          xmlNodeName.equals("ohm:algorithm") ||
          xmlNodeName.equals("ohm:system")) {
        loadOctNode(childXmlNode, parentOctNode);
      }
      childXmlNode = childXmlNode.getNextSibling();
    }
    return parentOctNode;
  }

  /**
   * Rebuilds the property and info tables from param, input and output elements; rbnbServerPath,
   * algorithmClass and algorithmServer must each occur exactly once. The input and output elements
   * become the four channel vectors again, under the same property keys that
   * appendAlgorithmDOMData skipped when writing params.
   */
  public OctAlgorithmNode loadOctAlgorithmNode(Node _xmlNode) throws
      Exception {
    if (!_xmlNode.getNodeName().equals("ohm:algorithm")) {
      throw new Exception(
          "Non algorithm node passed to loadOctAlgorithmNode ");
    }
    String rbnbServerPath = getNodeText(getUnaryChildElement(_xmlNode,
        "rbnbServerPath"));
    String algorithmClass = getNodeText(getUnaryChildElement(_xmlNode,
        "algorithmClass"));
    String algorithmFactoryChannel = getNodeText(getUnaryChildElement(_xmlNode,
        "algorithmServer"));

    Hashtable properties = new Hashtable();
    Hashtable propertiesInfo = new Hashtable();

    Vector paramNodes = getChildElements(_xmlNode, "param", false);
    for (Enumeration e = paramNodes.elements(); e.hasMoreElements(); ) {
      Node paramNode = (Node) e.nextElement();
      String key = getNodeText(getUnaryChildElement(paramNode, "key"));
      String value = getNodeText(getUnaryChildElement(paramNode, "value"));
      Node infoNode = getUnaryChildElement(paramNode, "info", false);
      // A missing info element and one with no readable text both give an empty string, so every
      // key gets an info entry.
      String info = "";
      if (infoNode != null) {
        try {
          info = getNodeText(infoNode);
        }
        catch (Exception exc) {
          info = "";
        }
      }
      // A repeated key keeps the value that comes last in the file.
      properties.put(key, value);
      propertiesInfo.put(key, info);
    }

    // load input channel data
    Vector inputChannelNames;
    Vector inputChannels;
    Vector inputChannelsInfo;
    // The vectors start with room for five entries and grow by five.
    inputChannelNames = new Vector(5, 5);
    inputChannels = new Vector(5, 5);
    inputChannelsInfo = new Vector(5, 5);
    properties.put("InputChannelNames",
                   inputChannelNames);
    properties.put("InputChannels", inputChannels);
    // The info vector is stored under InputChannels, the same key as the channel list; no info
    // entry is made under InputChannelNames.
    propertiesInfo.put("InputChannels",
                       inputChannelsInfo);

    Vector inputNodes = getChildElements(_xmlNode, "input", false);
    for (Enumeration e = inputNodes.elements(); e.hasMoreElements(); ) {
      Node inputNode = (Node) e.nextElement();
      String name = getNodeText(getUnaryChildElement(inputNode, "name"));
      String location = getNodeText(getUnaryChildElement(inputNode, "location"));
      Node infoNode = getUnaryChildElement(inputNode, "info", false);
      // hasChildNodes keeps an empty info element from reaching getNodeText, which would throw; an
      // info element holding anything other than one text node still throws.
      String info = (infoNode != null && infoNode.hasChildNodes()) ? getNodeText(infoNode) : "";

      // The three vectors grow together, so position i in each describes the same channel.
      inputChannelNames.add(name);
      inputChannels.add(location);
      inputChannelsInfo.add(info);
    }

    // load output channel data
    Vector outputChannelNames = new Vector(5, 5);
    Vector outputChannels = new Vector(5, 5);
    Vector outputChannelsInfo = new Vector(5, 5);
        properties.put("OutputChannelNames",
                   outputChannelNames);
    properties.put("OutputChannels", outputChannels);
    propertiesInfo.put("OutputChannels", outputChannelsInfo);

    Vector outputNodes = getChildElements(_xmlNode, "output", false);
    for (Enumeration e = outputNodes.elements(); e.hasMoreElements(); ) {
      Node outputNode = (Node) e.nextElement();
      String name = getNodeText(getUnaryChildElement(outputNode, "name"));
      String location = getNodeText(getUnaryChildElement(outputNode, "location"));
      Node infoNode = getUnaryChildElement(outputNode, "info", false);
      String info = (infoNode != null && infoNode.hasChildNodes()) ? getNodeText(infoNode) : "";

      outputChannelNames.add(name);
      outputChannels.add(location);
      outputChannelsInfo.add(info);
    }

    // The name is left empty here and set afterwards by loadOctNode.
    OctAlgorithmNode newNode = new OctAlgorithmNode("", rbnbServerPath,
        algorithmClass, algorithmFactoryChannel, properties, propertiesInfo,
        null);
    return newNode;
  }

  /**
   * Finds both end nodes by the names stored in the link and their ports by stored index, then
   * connects them through the document and restores the optional label position. The name element
   * must be present but may be empty.
   */
  public OctLink loadOctLink(Node _xmlNode) throws Exception {
    if (!_xmlNode.getNodeName().equals("ohm:link")) {
      throw new Exception("Non link node passed to loadOctLink ");
    }
    Node nameNode = getUnaryChildElement(_xmlNode, "name");
    String name;
    try {
      name = getNodeText(nameNode);
    }
    catch(Exception e) {
      name = "";
    }
    OctNode sinkNode = octDocument.findNode(getNodeText(getUnaryChildElement(
        _xmlNode, "sinkNode")));
    OctNode sourceNode = octDocument.findNode(getNodeText(getUnaryChildElement(
        _xmlNode, "sourceNode")));

    OctPort sinkPort = sinkNode.getPort(Integer.valueOf(getNodeText(
        getUnaryChildElement(_xmlNode, "sinkIndex"))).intValue());
    OctPort sourcePort = sourceNode.getPort(Integer.valueOf(getNodeText(
        getUnaryChildElement(_xmlNode, "sourceIndex"))).
                                            intValue());
    // reroute links between parent and child
    if (sinkNode.getParent() == sourceNode) {
      sourcePort = sourcePort.getChildPort();
    } else if (sourceNode.getParent() == sinkNode) {
      sinkPort = sinkPort.getChildPort();
    }

    // connectPorts creates the link from the two ports; its icon is then used below for the label.
    OctLink newOctLink = octDocument.connectPorts(name, sourcePort, sinkPort);

    OctLinkIcon linkIcon = newOctLink.getLinkIcon();
    Node pos = getUnaryChildElement(_xmlNode, "label", false);
    if (pos != null) {
      int x = Integer.valueOf(getNodeText(getUnaryChildElement(pos, "x"))).
          intValue();
      int y = Integer.valueOf(getNodeText(getUnaryChildElement(pos, "y"))).
          intValue();
      linkIcon.setLabelPosition(new Point(x, y));
    }
    return newOctLink;
  }

  /**
   * Returns the child element with the specified tag field. Throws if there is
   * not exactly one such child element.
   *
   * @param _rootNode Node to scan for the specified child
   * @param _tag nodeName of the desired child
   * @return the target child
   */
  public Node getUnaryChildElement(Node _rootNode, String _tag) throws
      Exception {
    return getUnaryChildElement(_rootNode, _tag, true);
  }

  /**
   * Returns the child element with the specified tag field. Throws if more
   * than one such child element exists. If none exists, throws when
   * _mustOccur is true and returns null otherwise.
   *
   * @param _rootNode Node to scan for the specified child
   * @param _tag nodeName of the desired child
   * @param _mustOccur Flag to indicate that the node must occur
   * @return the target child
   */
  public Node getUnaryChildElement(Node _rootNode, String _tag,
                                   boolean _mustOccur) throws Exception {
    // Scans only direct children, not deeper descendants. Every match is counted so a duplicate is
    // caught, and the first is kept; for example two name children throw with a count of 2, and
    // none return null unless _mustOccur is set.
    NodeList nodelist = _rootNode.getChildNodes();
    int len = nodelist.getLength();
    int hits = 0;
    Node target = null;
    for (int i = 0; i < len; i++) {
      if (_tag.equals(nodelist.item(i).getNodeName())) {
        hits++;
        if (target == null) {
          target = nodelist.item(i);
        }
      }
    }
    if (hits == 0 && _mustOccur) {
      throw new Exception(_tag + " not found!");
    }
    if (hits > 1) {
      throw new Exception(hits + " (> 1) " + _tag + " elements found!");
    }
    return target;
  }

  /**
   * Returns matching direct children in document order; with _mustOccur false an absent tag gives
   * an empty vector, never null.
   */
  public Vector getChildElements(Node _rootNode, String _tag,
                                 boolean _mustOccur) throws Exception {
    NodeList nodelist = _rootNode.getChildNodes();
    Vector childNodes = new Vector(5, 5);
    int len = nodelist.getLength();
    int hits = 0;
    for (int i = 0; i < len; i++) {
      if (_tag.equals(nodelist.item(i).getNodeName())) {
        hits++;
        childNodes.add(nodelist.item(i));
      }
    }
    if (hits == 0 && _mustOccur) {
      throw new Exception(_tag + " not found!");
    }
    return childNodes;
  }

  /**
   * Returns the text from the child node of _rootNode. Intended for XML nodes
   * that have only one text child.
   * @throws Exception
   */
  public String getNodeText(Node _rootNode) throws Exception {
    // Relies on DOM naming text nodes #text, so the element must have exactly one text child: an
    // empty element throws because none is found, and text interrupted by a comment leaves two
    // text nodes and throws as a duplicate.
    if (_rootNode == null) {
      throw new Exception("null node passed to getNodeText");
    }
    Node node = getUnaryChildElement(_rootNode, "#text");
    String text = node.getNodeValue();
    if (text == null) {
      throw new Exception("null text found in getNodeText");
    }
    return text;
  }

  /** Useful constants for top level OHM XML Elements */
  public static final String OCT_SERVER_NAME_TAG = "OctServerName";
  public static final String OCT_SERVER_ADDRESS_TAG = "OctServerAddress";
  public static final String SUBSCRIPTION_START_TAG = "SubscriptionStart";
}
