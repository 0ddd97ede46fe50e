/*
 * Stand-in for RBNB DataTurbine, written for OCT: a small working replacement
 * built from the calls OCT makes, not RBNB's own code.
 */
package com.rbnb.sapi;

import java.util.Vector;

/**
 * A client that answers the requests sinks make for channels under
 * /server/plugInName/... : Fetch gives the next request, Flush answers it.
 */
public class PlugIn {
	public PlugIn() {
	}

	public void OpenRBNBConnection(String _address, String _clientName) throws SAPIException {
		connection = new Connection(_address, "plugin", _clientName);
	}

	/** Registers the map's channels (names relative to the plug-in). */
	public void Register(ChannelMap _map) throws SAPIException {
		Vector names = new Vector();
		for (int i = 0; i < _map.NumberOfChannels(); i++) names.add(_map.GetName(i));
		connected().send(new Object[] {"register", names});
	}

	/**
	 * @param _timeout milliseconds, -1 to wait for the next request
	 * @return the request: channel names relative to the plug-in, with the data
	 * the sink put in; empty with GetIfFetchTimedOut() if none came in time
	 */
	public ChannelMap Fetch(long _timeout) throws SAPIException {
		Object[] request = (Object[]) connected().receive(_timeout);
		if (request == null) {
			ChannelMap map = new ChannelMap();
			map.fetchTimedOut = true;
			return map;
		}
		routeId = request[0];
		return ChannelMap.fromWire((Vector) request[1]);
	}

	/** Answers the request last fetched (channel names relative to the plug-in). */
	public void Flush(ChannelMap _answer) throws SAPIException {
		connected().send(new Object[] {"answer", routeId, _answer.toWire()});
	}

	public void CloseRBNBConnection() {
		if (connection != null) connection.close();
		connection = null;
	}

	protected Connection connected() throws SAPIException {
		if (connection == null) throw new SAPIException("plug-in is not connected");
		return connection;
	}

	protected Connection connection;
	protected Object routeId;
}
