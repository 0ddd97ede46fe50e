/*
 * Stand-in for RBNB DataTurbine, written for OCT: a small working replacement
 * built from the calls OCT makes, not RBNB's own code.
 */
package com.rbnb.sapi;

/**
 * A client that writes data. Its channels appear as /server/sourceName/path;
 * sources of the same name share their channels.
 */
public class Source {
	public Source() {
	}

	public void OpenRBNBConnection(String _address, String _clientName) throws SAPIException {
		connection = new Connection(_address, "source", _clientName);
	}

	/**
	 * Sends the map's data (channel names are slash paths relative to the
	 * source); returns once the server has stored it.
	 */
	public void Flush(ChannelMap _map, boolean _doSynch) throws SAPIException {
		if (connection == null) throw new SAPIException("source is not connected");
		connection.send(new Object[] {"flush", _map.toWire()});
		connection.receive(-1);
	}

	public void CloseRBNBConnection() {
		if (connection != null) connection.close();
		connection = null;
	}

	protected Connection connection;
}
