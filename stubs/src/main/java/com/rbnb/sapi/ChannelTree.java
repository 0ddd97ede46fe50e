/*
 * Stand-in for RBNB DataTurbine, written for OCT: a small working replacement
 * built from the calls OCT makes, not RBNB's own code.
 */
package com.rbnb.sapi;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The server's registration as a tree: SERVER -> SOURCE / SINK / PLUGIN ->
 * FOLDER ... -> CHANNEL, each node known by its full name /server/client/path.
 */
public class ChannelTree {
	/** A node type; the constants below are the only instances (compare with ==). */
	public static class NodeTypeEnum {
		private NodeTypeEnum(String _name) {
			name = _name;
		}

		public String toString() {
			return name;
		}

		private final String name;
	}

	public static final NodeTypeEnum SERVER = new NodeTypeEnum("SERVER");
	public static final NodeTypeEnum SOURCE = new NodeTypeEnum("SOURCE");
	public static final NodeTypeEnum SINK = new NodeTypeEnum("SINK");
	public static final NodeTypeEnum PLUGIN = new NodeTypeEnum("PLUGIN");
	public static final NodeTypeEnum FOLDER = new NodeTypeEnum("FOLDER");
	public static final NodeTypeEnum CHANNEL = new NodeTypeEnum("CHANNEL");

	protected static final NodeTypeEnum[] TYPES = {SERVER, SOURCE, SINK, PLUGIN, FOLDER, CHANNEL};

	/** One node of the tree; its toString() is its name. */
	public static class Node {
		Node(String _name, String _fullName, Node _parent) {
			name = _name;
			fullName = _fullName;
			parent = _parent;
		}

		public String getName() {
			return name;
		}

		public String getFullName() {
			return fullName;
		}

		public NodeTypeEnum getType() {
			return type;
		}

		/** @return the child Nodes */
		public List getChildren() {
			return children;
		}

		/** @return the parent, null for a server at the root */
		public Node getParent() {
			return parent;
		}

		public String toString() {
			return name;
		}

		protected String name;
		protected String fullName;
		protected NodeTypeEnum type = FOLDER;
		protected Node parent;
		protected Vector children = new Vector();
	}

	/**
	 * Builds the tree from a registration answer (Sink.RequestRegistration):
	 * each channel is a node's full name with the node type as string data.
	 * Path segments not listed themselves become FOLDER nodes.
	 */
	public static ChannelTree createFromChannelMap(ChannelMap _map) {
		ChannelTree tree = new ChannelTree();
		for (int i = 0; i < _map.NumberOfChannels(); i++) {
			String[] data = _map.GetDataAsString(i);
			Node node = tree.addPath(_map.GetName(i));
			for (int t = 0; node != null && t < TYPES.length; t++) {
				if (TYPES[t].toString().equals(data[data.length - 1])) node.type = TYPES[t];
			}
		}
		return tree;
	}

	/** @return an Iterator over the root nodes (the server) */
	public Iterator rootIterator() {
		return roots.iterator();
	}

	/** @return the node of that full name, or null */
	public Node findNode(String _fullName) {
		return (Node) nodes.get(normalize(_fullName));
	}

	/** The node of that full name, made with its missing ancestors. */
	protected Node addPath(String _fullName) {
		String[] segments = _fullName.split("/");
		Node node = null;
		String fullName = "";
		for (int i = 0; i < segments.length; i++) {
			if (segments[i].length() == 0) continue;
			fullName = fullName + "/" + segments[i];
			Node child = (Node) nodes.get(fullName);
			if (child == null) {
				child = new Node(segments[i], fullName, node);
				nodes.put(fullName, child);
				if (node == null) roots.add(child);
				else node.children.add(child);
			}
			node = child;
		}
		return node;
	}

	/** "/a//b/" -> "/a/b" */
	protected static String normalize(String _fullName) {
		StringBuffer name = new StringBuffer();
		String[] segments = _fullName.split("/");
		for (int i = 0; i < segments.length; i++) {
			if (segments[i].length() > 0) name.append('/').append(segments[i]);
		}
		return name.toString();
	}

	protected Vector roots = new Vector();
	protected Hashtable nodes = new Hashtable();
}
