/*
 * Stand-in for RBNB DataTurbine, written for OCT: a small working replacement
 * built from the calls OCT makes, not RBNB's own code.
 */
package com.rbnb.sapi;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * One client's socket to the server: Java objects both ways. It says
 * {"open", kind, clientName} and reads back the server name; then a reader
 * thread queues what the server sends, so Fetch can wait with a timeout.
 */
class Connection implements Runnable {
	/**
	 * @param _address host:port (port 3333 if absent)
	 * @param _kind "sink", "source" or "plugin"
	 * @param _clientName the client's name on the server
	 */
	Connection(String _address, String _kind, String _clientName) throws SAPIException {
		String host = _address;
		int port = 3333;
		int colon = _address.lastIndexOf(':');
		try {
			if (colon >= 0) {
				host = _address.substring(0, colon);
				port = Integer.parseInt(_address.substring(colon + 1).trim());
			}
			if (host.length() == 0) host = "localhost";
			socket = new Socket(host, port);
			out = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			out.flush();
			in = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
			send(new Object[] {"open", _kind, _clientName});
			serverName = (String) in.readObject();
		} catch (Exception e) {
			close();
			throw new SAPIException("cannot connect to RBNB server at " + _address + ": " + e);
		}
		Thread reader = new Thread(this, "RBNB " + _kind + " " + _clientName);
		reader.setDaemon(true);
		reader.start();
	}

	void send(Object _message) throws SAPIException {
		try {
			synchronized (out) {
				out.writeObject(_message);
				out.reset();
				out.flush();
			}
		} catch (IOException e) {
			throw new SAPIException("connection to the RBNB server lost: " + e);
		}
	}

	/**
	 * @param _timeout milliseconds, negative to wait for ever
	 * @return the next message from the server, null if none came in time
	 */
	Object receive(long _timeout) throws SAPIException {
		Object message;
		try {
			message = (_timeout < 0 ? queue.take() : queue.poll(_timeout, TimeUnit.MILLISECONDS));
		} catch (InterruptedException e) {
			throw new SAPIException("interrupted while waiting for the RBNB server");
		}
		if (message == CLOSED) {
			queue.add(CLOSED);
			throw new SAPIException("connection to the RBNB server closed");
		}
		return message;
	}

	void close() {
		try {
			if (socket != null) socket.close();
		} catch (IOException e) {
			// closed anyway
		}
	}

	public void run() {
		try {
			while (true) queue.add(in.readObject());
		} catch (Exception e) {
			queue.add(CLOSED);
		}
	}

	/** the server's full name, e.g. "/Aircraft Server" */
	String serverName;

	protected Socket socket;
	protected ObjectOutputStream out;
	protected ObjectInputStream in;
	protected LinkedBlockingQueue queue = new LinkedBlockingQueue();

	protected static final Object CLOSED = new Object();
}
