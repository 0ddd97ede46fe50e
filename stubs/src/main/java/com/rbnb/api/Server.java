/*
 * Stand-in for RBNB DataTurbine, written for OCT: a small working replacement
 * built from the calls OCT makes, not RBNB's own code.
 */
package com.rbnb.api;

import com.rbnb.sapi.ChannelMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The RBNB server: a TCP server that keeps what sources flush (a bounded ring
 * of time-stamped points per channel), answers sinks' requests and
 * registration requests, and routes requests for /server/plugIn/... to that
 * plug-in. Each client object has its own socket carrying Java objects (see
 * com.rbnb.sapi.Connection and ChannelMap for the message layouts).
 */
public class Server {
	/** points kept per channel */
	protected static final int RING_SIZE = 10000;

	protected Server(String _name, String _address) {
		name = _name;
		address = _address;
	}

	/**
	 * Starts a server in this process.
	 *
	 * @param _args -a host:port (default localhost:3333), -n name, -p parent
	 * (accepted; the stand-in does not link to parent servers); "-aX" or "-a X"
	 * @return the handle; stop() ends the server
	 * @throws IOException if the address cannot be listened on (e.g. in use)
	 */
	public static Server launchNewServer(String[] _args) throws IOException {
		String address = "localhost:3333";
		String serverName = "Server";
		for (int i = 0; i < _args.length; i++) {
			String arg = _args[i];
			String value = (arg.length() > 2 ? arg.substring(2) : (i + 1 < _args.length ? _args[++i] : ""));
			if (arg.charAt(1) == 'a') address = value;
			else if (arg.charAt(1) == 'n') serverName = value;
			else if (arg.charAt(1) == 'p') System.err.println("RBNB stand-in: parent server " + value + " ignored");
		}
		String host = address;
		int port = 3333;
		int colon = address.lastIndexOf(':');
		if (colon >= 0) {
			host = address.substring(0, colon);
			port = Integer.parseInt(address.substring(colon + 1).trim());
		}
		if (host.length() == 0) host = "localhost";

		final Server server = new Server("/" + serverName, address);
		server.serverSocket = new ServerSocket(port, 50, InetAddress.getByName(host));
		server.acceptor = new Thread("RBNB server " + serverName) {
			public void run() {
				server.accept();
			}
		};
		server.acceptor.setDaemon(true);
		server.acceptor.start();
		return server;
	}

	/**
	 * @return a handle for a server running elsewhere; its stop() leaves that
	 * server running
	 */
	public static Server newServerHandle(String _name, String _address) {
		return new Server(_name == null ? null : "/" + _name, _address);
	}

	/** Stops a server launched in this process and closes its clients' connections. */
	public void stop() {
		if (serverSocket == null) return;
		try {
			serverSocket.close();
		} catch (IOException e) {
			// closed anyway
		}
		Vector all;
		synchronized (this) {
			all = new Vector(clients);
		}
		for (int i = 0; i < all.size(); i++) ((Client) all.elementAt(i)).close();
	}

	/** Runs a server as a program (same arguments as launchNewServer). */
	public static void main(String[] _args) throws Exception {
		Server server = launchNewServer(_args);
		System.out.println("RBNB stand-in server " + server.name + " listening at " + server.address);
		server.acceptor.join();
	}

	public String toString() {
		return "RBNB stand-in server " + name + " at " + address;
	}

	protected void accept() {
		try {
			while (true) new Client(serverSocket.accept()).start();
		} catch (IOException e) {
			// stopped
		}
	}

	/** One connected client object: a sink, source or plug-in. */
	protected class Client extends Thread {
		Client(Socket _socket) {
			socket = _socket;
			setDaemon(true);
		}

		public void run() {
			try {
				out = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
				out.flush();
				ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
				Object[] hello = (Object[]) in.readObject();
				kind = (String) hello[1];
				clientName = (String) hello[2];
				connect(this);
				send(name);
				while (true) handle((Object[]) in.readObject());
			} catch (Exception e) {
				// the client closed or abandoned its connection
			}
			disconnect(this);
			close();
		}

		protected void handle(Object[] _message) throws IOException {
			String what = (String) _message[0];
			if (what.equals("flush")) {
				store(clientName, (Vector) _message[1]);
				send(Boolean.TRUE);
			} else if (what.equals("request")) {
				send(new Object[] {_message[1], answer((Vector) _message[2], ((Double) _message[3]).doubleValue(),
					((Double) _message[4]).doubleValue(), (String) _message[5])});
			} else if (what.equals("registration")) {
				send(new Object[] {_message[1], registration()});
			} else if (what.equals("register")) {
				registered = (Vector) _message[1];
			} else if (what.equals("answer")) {
				answered((Long) _message[1], (Vector) _message[2]);
			}
		}

		protected void send(Object _message) throws IOException {
			synchronized (out) {
				out.writeObject(_message);
				out.reset();
				out.flush();
			}
		}

		/**
		 * Hands request channels to this plug-in and waits for its answer (empty
		 * if the plug-in goes away).
		 */
		protected Vector ask(Vector _channels) {
			Object[] slot = new Object[1];
			Long routeId;
			synchronized (pending) {
				if (closed) return new Vector();
				routeId = Long.valueOf(++routeCount);
				pending.put(routeId, slot);
			}
			try {
				send(new Object[] {routeId, _channels});
			} catch (IOException e) {
				answered(routeId, new Vector());
			}
			synchronized (slot) {
				while (slot[0] == null) {
					try {
						slot.wait();
					} catch (InterruptedException e) {
						return new Vector();
					}
				}
			}
			return (Vector) slot[0];
		}

		protected void answered(Long _routeId, Vector _channels) {
			Object[] slot;
			synchronized (pending) {
				slot = (Object[]) pending.remove(_routeId);
			}
			if (slot == null) return;
			synchronized (slot) {
				slot[0] = _channels;
				slot.notifyAll();
			}
		}

		protected void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// closed anyway
			}
			Vector routeIds;
			synchronized (pending) {
				closed = true;
				routeIds = new Vector(pending.keySet());
			}
			for (int i = 0; i < routeIds.size(); i++) answered((Long) routeIds.elementAt(i), new Vector());
		}

		protected Socket socket;
		protected ObjectOutputStream out;
		protected String kind = "";
		protected String clientName = "";
		/** a plug-in's registered channel names */
		protected Vector registered = new Vector();
		/** a plug-in's unanswered requests: route id -> Object[1] answer slot */
		protected Hashtable pending = new Hashtable();
		protected long routeCount = 0;
		protected boolean closed = false;
	}

	protected synchronized void connect(Client _client) {
		clients.add(_client);
		if (_client.kind.equals("plugin")) plugIns.put(_client.clientName, _client);
		if (_client.kind.equals("source") && sources.get(_client.clientName) == null) {
			sources.put(_client.clientName, new Hashtable());
		}
	}

	protected synchronized void disconnect(Client _client) {
		clients.remove(_client);
		if (plugIns.get(_client.clientName) == _client) plugIns.remove(_client.clientName);
	}

	/** Stores a source's flush, stamped with the server's time of day. */
	protected synchronized void store(String _source, Vector _channels) {
		Hashtable rings = (Hashtable) sources.get(_source);
		double now = System.currentTimeMillis() / 1000.0;
		for (int i = 0; i < _channels.size(); i++) {
			Object[] channel = (Object[]) _channels.elementAt(i);
			String path = path((String) channel[0]);
			if (path.length() == 0) continue;
			Ring ring = (Ring) rings.get(path);
			if (ring == null) {
				ring = new Ring();
				rings.put(path, ring);
			}
			ring.add(((Integer) channel[1]).intValue(), (String) channel[2], now, (Vector) channel[4]);
		}
	}

	/** The answer to a sink's request: the requested channels that have points in range. */
	protected Vector answer(Vector _request, double _start, double _duration, String _reference) {
		Vector answer = new Vector();
		for (int i = 0; i < _request.size(); i++) {
			Object[] channel = (Object[]) _request.elementAt(i);
			String requested = (String) channel[0];
			String[] parts = split(requested);
			if (parts == null) continue;
			Client plugIn;
			synchronized (this) {
				plugIn = (Client) plugIns.get(parts[0]);
			}
			if (plugIn != null) {
				Object[] forwarded = (Object[]) channel.clone();
				forwarded[0] = parts[1];
				Vector request = new Vector();
				request.add(forwarded);
				Vector reply = plugIn.ask(request);
				for (int j = 0; j < reply.size(); j++) {
					Object[] replied = (Object[]) reply.elementAt(j);
					replied[0] = (parts[1].equals(replied[0]) ? requested : name + "/" + parts[0] + "/" + replied[0]);
					answer.add(replied);
				}
			} else {
				Object[] found = select(parts[0], parts[1], requested, _start, _duration, _reference);
				if (found != null) answer.add(found);
			}
		}
		return answer;
	}

	protected synchronized Object[] select(String _source, String _path, String _requested,
			double _start, double _duration, String _reference) {
		Hashtable rings = (Hashtable) sources.get(_source);
		Ring ring = (rings == null ? null : (Ring) rings.get(_path));
		return (ring == null ? null : ring.select(_requested, _start, _duration, _reference));
	}

	/**
	 * The registration: one string channel per node, full name and node type;
	 * sorted, so each parent comes before its children.
	 */
	protected synchronized Vector registration() {
		TreeMap nodes = new TreeMap();
		nodes.put(name, "SERVER");
		for (int i = 0; i < clients.size(); i++) {
			Client client = (Client) clients.elementAt(i);
			if (client.kind.equals("sink")) nodes.put(name + "/" + client.clientName, "SINK");
		}
		for (Enumeration e = plugIns.keys(); e.hasMoreElements(); ) {
			String plugInName = (String) e.nextElement();
			nodes.put(name + "/" + plugInName, "PLUGIN");
			Vector registered = ((Client) plugIns.get(plugInName)).registered;
			for (int i = 0; i < registered.size(); i++) {
				nodes.put(name + "/" + plugInName + "/" + path((String) registered.elementAt(i)), "CHANNEL");
			}
		}
		for (Enumeration e = sources.keys(); e.hasMoreElements(); ) {
			String sourceName = (String) e.nextElement();
			nodes.put(name + "/" + sourceName, "SOURCE");
			for (Enumeration c = ((Hashtable) sources.get(sourceName)).keys(); c.hasMoreElements(); ) {
				nodes.put(name + "/" + sourceName + "/" + c.nextElement(), "CHANNEL");
			}
		}
		Vector registration = new Vector();
		double[] now = {System.currentTimeMillis() / 1000.0};
		while (!nodes.isEmpty()) {
			String fullName = (String) nodes.firstKey();
			Vector type = new Vector();
			type.add(nodes.remove(fullName));
			registration.add(new Object[] {fullName, Integer.valueOf(ChannelMap.TYPE_STRING), "text/plain", now, type});
		}
		return registration;
	}

	/**
	 * @return {client, path} of a channel name, full (/server/client/path) or
	 * relative to the server (client/path); null if it is not on this server
	 */
	protected String[] split(String _channelName) {
		String path = path(_channelName);
		if (_channelName.startsWith("/")) {
			if (!path.startsWith(name.substring(1) + "/")) return null;
			path = path.substring(name.length());
		}
		int slash = path.indexOf('/');
		if (slash <= 0) return null;
		return new String[] {path.substring(0, slash), path.substring(slash + 1)};
	}

	/** "/a//b/" -> "a/b" */
	protected static String path(String _channelName) {
		StringBuffer path = new StringBuffer();
		String[] segments = _channelName.split("/");
		for (int i = 0; i < segments.length; i++) {
			if (segments[i].length() == 0) continue;
			if (path.length() > 0) path.append('/');
			path.append(segments[i]);
		}
		return path.toString();
	}

	/** The points kept for one channel, oldest first. */
	protected static class Ring {
		void add(int _type, String _mime, double _time, Vector _values) {
			if (_type != type) points.clear();
			type = _type;
			mime = _mime;
			// times rise from flush to flush, so "after time t" is exact
			lastTime = Math.max(_time, lastTime + 1e-6);
			for (int i = 0; i < _values.size(); i++) {
				points.add(new Object[] {Double.valueOf(lastTime), _values.elementAt(i)});
				if (points.size() > RING_SIZE) points.removeFirst();
			}
		}

		/** @return the wire channel of the points in range, or null if none */
		Object[] select(String _name, double _start, double _duration, String _reference) {
			if (points.isEmpty()) return null;
			double from, to;
			if (_reference.equals("newest")) {
				to = lastTime - _start;
				from = to - _duration;
			} else if (_reference.equals("oldest")) {
				from = time(points.getFirst()) + _start;
				to = from + _duration;
			} else {
				from = _start;
				to = _start + _duration;
			}
			Vector values = new Vector();
			Vector times = new Vector();
			for (Iterator i = points.iterator(); i.hasNext(); ) {
				Object[] point = (Object[]) i.next();
				double time = time(point);
				if (time >= from && time <= to) {
					times.add(point[0]);
					values.add(point[1]);
				}
			}
			if (values.isEmpty()) return null;
			double[] timeArray = new double[times.size()];
			for (int i = 0; i < timeArray.length; i++) timeArray[i] = ((Double) times.elementAt(i)).doubleValue();
			return new Object[] {_name, Integer.valueOf(type), mime, timeArray, values};
		}

		static double time(Object _point) {
			return ((Double) ((Object[]) _point)[0]).doubleValue();
		}

		int type = 0;
		String mime;
		double lastTime = 0;
		LinkedList points = new LinkedList();
	}

	/** full name, e.g. "/Aircraft Server" */
	protected String name;
	protected String address;
	protected ServerSocket serverSocket;
	protected Thread acceptor;
	/** connected clients */
	protected Vector clients = new Vector();
	/** source name -> Hashtable(path -> Ring); kept after the source closes */
	protected Hashtable sources = new Hashtable();
	/** plug-in name -> its Client (the last one connected under that name) */
	protected Hashtable plugIns = new Hashtable();
}
