package com.tormerel.oct.elements;

import com.tormerel.oct.events.OctException;

class OctXMLFiles {
  ////////////////////////////////////////////////////////////////////////////////////////////////
  // constants
  ////////////////////////////////////////////////////////////////////////////////////////////////
  public static final String CONFIG_XML_FILE = "config.xml";
  public static final String CONFIG_PNG_FILE = "config.png";
  public static final String USERS_XML_FILE = "users.xml";
  public static final String CHANNEL_DIR = "CHANNELS";

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // public methods
  ////////////////////////////////////////////////////////////////////////////////////////////////
  //////////////////////////////
  // file locations
  //////////////////////////////
  /**
   * Channel root on which OCT will reside
   * @param _octDocument Oct document
   * @param _relativeToOctSource bool
   * @return the name of the channel root
   */
  public static String getOctRootChannel(OctDocument _octDocument,
                                         boolean _relativeToOctSource) {
    if (_relativeToOctSource) {
      return "";
    }
    return new StringBuffer().append(_octDocument.getServerName())
                             .append("/")
                             .append(OctXMLFiles.getOctSourceChannel())
                             .append("/")
                             .toString();
  }

  /**
   * Channel on which OCT will reside
   * @return the name of the channel
   */
  public static String getOctSourceChannel() {
    return "OCT";
  }

  /**
   * Get the user file location using the node structure
   * @param _octDocument to which node belongs
   * @param _node user wants file path for
   * @param _relativeToOctSource flag
   * @return file path String
   */
  public static String getUsersFileLocation(OctDocument _octDocument,
                                            OctNode _node,
                                            boolean _relativeToOctSource) {
    return new StringBuffer().append(getOctRootChannel(_octDocument,
                                                       _relativeToOctSource))
                             .append(OctNode.getRootSystemDomName(_octDocument))
                             .append("/")
                             .append(USERS_XML_FILE)
                             .toString();
  }

  /**
   * Get the config graphic file location using the node structure
   *
   * @param _octDocument to which node belongs
   * @param _node for which we want the graphic
   * @param _relativeToOctSource flag
   * @return file path String
   */
  public static String getGraphicFileLocation(OctDocument _octDocument,
                                              OctNode _node,
                                              boolean _relativeToOctSource) {
    if ( (_node != null) && (_node instanceof OctCompositeNode == false)) {
      return null;
    }
    return new StringBuffer().append(getOctRootChannel(_octDocument,
                                                       _relativeToOctSource))
                             .append(getSystemDomName(_octDocument, _node))
                             .append("/")
                             .append(CONFIG_PNG_FILE)
                             .toString();
  }

  /**
   * Get a node configuration location using the node structure
   * @param _node for which we want the file path
   * @param _octDocument to which node belongs
   * @param _relativeToOctSource flag
   * @return XML file path String
   */
  public static String getOctNodeFileLocation(OctDocument _octDocument,
                                              OctNode _node,
                                              boolean _relativeToOctSource) {
    return new StringBuffer().append(getOctRootChannel(_octDocument,
                                                       _relativeToOctSource))
                             .append(getSystemDomName(_octDocument, _node))
                             .append("/")
                             .append(CONFIG_XML_FILE)
                             .toString();
  }

  /**
   * Get an algorithm variable configuration location using the algorithm node
   * @param _octDocument to which node belongs
   * @param _var variable for which we want the file path
   * @param _direction either OutputNode or InputNode
   * @param _relativeToOctSource flag
   * @return XML file path String
   * @throws OctException if an error
   */
  public static String getAlgorithmVariableFileLocation(OctDocument
                                                        _octDocument,
                                                        OctVariable _var,
                                                        int _direction,
                                                        boolean
                                                        _relativeToOctSource) throws
      OctException {
    String channelRoot = new StringBuffer().append(getOctRootChannel(
                                                       _octDocument,
                                                       _relativeToOctSource))
                             .append(CHANNEL_DIR)
                             .toString();
    String channelPath = _var.getDataChannel();
    String channelFile = new StringBuffer().append(channelRoot)
                                           .append(channelPath)
                                           .append("/")
                                           .append(CONFIG_XML_FILE)
                                           .toString();
    return channelFile;
  }

  /**
   * Get a sensor variable configuration location using the sensor node
   * @param _octDocument to which node belongs
   * @param _var DesignVariable for which we want the file path
   * @param _relativeToOctSource flag
   * @return XML file path String
   * @throws OctException if an error
   */
  public static String getSensorVariableFileLocation(OctDocument _octDocument,
                                                     OctVariable _var,
                                                     boolean
                                                     _relativeToOctSource) throws
      OctException {
    String channelRoot = new StringBuffer().append(getOctRootChannel(
                                                       _octDocument,
                                                       _relativeToOctSource))
                             .append(CHANNEL_DIR)
                             .toString();
    String channelFile = new StringBuffer().append(channelRoot)
                             .append(_var.getFullName())
                             .append("/")
                             .append(CONFIG_XML_FILE)
                             .toString();
    return channelFile;
  }

  /**
   * Get the parent node configuration location using the node structure
   * @param _octDocument to which node belongs
   * @param _node whose parent's file path we want
   * @return XML file path String
   */
  public static String getParentOctNodeFileLocation(OctDocument _octDocument,
                                                    OctNode _node) {
    if (_node == null) {
      return null;
    }
    return OctXMLFiles.getOctNodeFileLocation(_octDocument, _node.getParent(),
                                              false);
  }

  /**
   * Get the system/sink/domain name for this node
   *
   * @param _octDocument to which node belongs
   * @param _node node, or null for the root
   * @return system/sink/domain name
   */
  public static String getSystemDomName(OctDocument _octDocument,
                                        OctNode _node) {
    if (_node == null) {
      return OctNode.getRootSystemDomName(_octDocument);
    }
    return _node.getSystemDomName(_octDocument);
  }
}
