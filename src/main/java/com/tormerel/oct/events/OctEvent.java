/*
 * An AWT event whose source is an OctDocument and whose id is one of the constants below. It
 * carries nodes, links and ports in three separate lists. The constructor files one optional
 * object into the list that matches its runtime type. Callers can append more with the add
 * methods, and listeners read entries back by index, bounded by the count methods.
 */
package com.tormerel.oct.events;

import com.tormerel.oct.elements.OctDocument;
import com.tormerel.oct.elements.OctLink;
import com.tormerel.oct.elements.OctNode;
import com.tormerel.oct.elements.OctPort;

import java.awt.AWTEvent;
import java.util.Vector;

public class OctEvent extends AWTEvent {

//////////////////////////////////////////////////////////////////////////////
// Properties
//////////////////////////////////////////////////////////////////////////////
  protected Vector nodes = new Vector(1, 1);
  /**
   * Like nodes, these lists start with room for one element and grow one slot at a time; the
   * getters cast entries back out.
   */
  protected Vector links = new Vector(1, 1);
  protected Vector ports = new Vector(1, 1);

//////////////////////////////////////////////////////////////////////////////
// Constants
//////////////////////////////////////////////////////////////////////////////
  public static final int NODE_ADDED = 2999;
  /**
   * Ids run consecutively from 2999 to 3011, above the range AWTEvent reserves for its own event
   * ids.
   */
  public static final int CHILD_ADDED = 3000;
  public static final int NODE_CHANGED = 3001;
  public static final int NODE_SELECTED = 3002;
  public static final int NODE_DELETED = 3003;
  public static final int LINK_ADDED = 3004;
  public static final int LINK_CHANGED = 3005;
  public static final int LINK_SELECTED = 3006;
  public static final int LINK_DELETED = 3007;
  public static final int PORT_ADDED = 3008;
  public static final int PORT_CHANGED = 3009;
  public static final int PORT_SELECTED = 3010;
  public static final int PORT_DELETED = 3011;

  /**
   * Highest id defined here; with NODE_ADDED it bounds the range 2999 to 3011.
   */
  public static final int LAST_EVENT = PORT_DELETED;

////////////////////////////////////////////////////////////////////////////////////////////////
// public methods
////////////////////////////////////////////////////////////////////////////////////////////////
  public OctEvent(OctDocument _doc, int _eventID, Object _object) {
    // The document becomes the event source; a null document makes the AWTEvent constructor throw
    // IllegalArgumentException.
    super(_doc, _eventID);
    // A null object is allowed and leaves all three lists empty.
    if (_object == null) {
      return;
    }
    if (_object instanceof OctNode) {
      this.addNode((OctNode)_object);
    }
    else if (_object instanceof OctLink) {
      this.addLink((OctLink)_object);
    }
    else if (_object instanceof OctPort) {
      this.addPort((OctPort)_object);
    }
    else {
      // An object of any other type is printed to standard output and dropped, so the event is
      // still built with empty lists.
      System.out.println("unknown event object: " + _object);
    }
  }

  public void addNode(OctNode _node) {
    if (_node != null) {
      // There is no duplicate check, so adding the same node twice stores and counts it twice.
      nodes.add(_node);
    }
    else {
      System.err.println("Null node passed to addNode");
    }
  }

  public OctNode getNode(int i) {
    // Out-of-range indexes return null instead of throwing; with two nodes, getNode(2) and
    // getNode(-1) both give null.
    if ( (i < 0) || (i >= nodes.size())) {
      return null;
    }
    else {
      return (OctNode) (nodes.elementAt(i));
    }
  }

  public int getNodeCount() {
    return nodes.size();
  }

  public void addLink(OctLink _link) {
    if (_link != null) {
      links.add(_link);
    }
    else {
      System.err.println("Null port passed to addLink");
    }
  }

  public OctLink getLink(int i) {
    if ( (i < 0) || (i >= links.size())) {
      return null;
    }
    else {
      return (OctLink) (links.elementAt(i));
    }
  }

  public int getLinkCount() {
    return links.size();
  }

  public void addPort(OctPort _port) {
    if (_port != null) {
      ports.add(_port);
    }
    else {
      System.err.println("Null port passed to addPort");
    }
  }

  public OctPort getPort(int i) {
    if ( (i < 0) || (i >= ports.size())) {
      return null;
    }
    else {
      return (OctPort) (ports.elementAt(i));
    }
  }

  public int getPortCount() {
    return ports.size();
  }

}
