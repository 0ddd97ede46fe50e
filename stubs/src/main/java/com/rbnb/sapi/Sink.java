/*
 * Stand-in for RBNB DataTurbine, written for OCT: a small working replacement
 * built from the calls OCT makes, not RBNB's own code.
 */
package com.rbnb.sapi;

import java.util.Vector;

/**
 * A client that requests data (or the registration tree) and fetches the answer.
 * One request is answered at a time; an answer that comes after its Fetch timed
 * out is dropped by the next Fetch.
 */
public class Sink {
	public Sink() {
	}

	public void OpenRBNBConnection(String _address, String _clientName) throws SAPIException {
		connection = new Connection(_address, "sink", _clientName);
	}

	public void CloseRBNBConnection() {
		if (connection != null) connection.close();
		connection = null;
	}

	/** @return the server's full name, e.g. "/Aircraft Server" */
	public String GetServerName() {
		return (connection == null ? null : connection.serverName);
	}

	/**
	 * Requests the channels of _map (with any data put in it, which goes to a
	 * plug-in owning the channel). A channel that does not exist is left out of
	 * the answer.
	 *
	 * @param _start seconds: the start time ("absolute"), or the offset back from
	 * the newest / forward from the oldest point
	 * @param _duration seconds; 0 gives the points at one time
	 * @param _reference "newest", "oldest" or "absolute"
	 */
	public void Request(ChannelMap _map, double _start, double _duration, String _reference) throws SAPIException {
		connected().send(new Object[] {"request", Long.valueOf(++requestId), _map.toWire(),
			Double.valueOf(_start), Double.valueOf(_duration), _reference});
	}

	/**
	 * Requests the server's registration: one string channel per node of the
	 * tree (full name, data = the node type), see ChannelTree.createFromChannelMap.
	 */
	public void RequestRegistration() throws SAPIException {
		connected().send(new Object[] {"registration", Long.valueOf(++requestId)});
	}

	/**
	 * @param _timeout milliseconds, -1 to wait until the answer is there
	 * @return the answer to the last request; empty with GetIfFetchTimedOut() if
	 * it did not come in time
	 */
	public ChannelMap Fetch(long _timeout) throws SAPIException {
		long deadline = System.currentTimeMillis() + _timeout;
		while (true) {
			long wait = (_timeout < 0 ? -1 : Math.max(0, deadline - System.currentTimeMillis()));
			Object[] answer = (Object[]) connected().receive(wait);
			if (answer == null) {
				ChannelMap map = new ChannelMap();
				map.fetchTimedOut = true;
				return map;
			}
			if (((Long) answer[0]).longValue() == requestId) {
				return ChannelMap.fromWire((Vector) answer[1]);
			}
		}
	}

	protected Connection connected() throws SAPIException {
		if (connection == null) throw new SAPIException("sink is not connected");
		return connection;
	}

	protected Connection connection;
	protected long requestId = 0;
}
