/*
 * Stand-in for RBNB DataTurbine, written for OCT: a small working replacement
 * built from the calls OCT makes, not RBNB's own code.
 */
package com.rbnb.sapi;

import java.util.Vector;

/**
 * A set of named channels with their data points: what a Source flushes, what a
 * Sink requests and fetches, and what a PlugIn receives and answers.
 *
 * On the wire a map is a Vector of channels, each an Object[] of
 * {String name, Integer type, String mime, double[] times, Vector values}
 * (values: Double, String or byte[], one per point). api.Server builds and
 * reads the same layout.
 */
public class ChannelMap {
	public static final int TYPE_FLOAT64 = 7;
	public static final int TYPE_STRING = 9;
	public static final int TYPE_BYTEARRAY = 10;

	public ChannelMap() {
	}

	/**
	 * Adds a channel (once).
	 *
	 * @param _name channel name: relative to the source when flushing, a full
	 * name (/server/client/path) when requesting
	 * @return the channel's index
	 */
	public int Add(String _name) {
		for (int i = 0; i < channels.size(); i++) {
			if (GetName(i).equals(_name)) return i;
		}
		channels.add(new Object[] {_name, Integer.valueOf(0), null, new double[0], new Vector()});
		return channels.size() - 1;
	}

	/**
	 * Only "timeofday" exists here: the server stamps each flush with its time.
	 */
	public void PutTimeAuto(String _timeMode) {
	}

	public void PutDataAsString(int _index, String _data) {
		values(_index, TYPE_STRING).add(_data);
	}

	public void PutDataAsByteArray(int _index, byte[] _data) {
		values(_index, TYPE_BYTEARRAY).add(_data);
	}

	/** Each element of _data is one point. */
	public void PutDataAsFloat64(int _index, double[] _data) {
		Vector values = values(_index, TYPE_FLOAT64);
		for (int i = 0; i < _data.length; i++) values.add(Double.valueOf(_data[i]));
	}

	public void PutMime(int _index, String _mime) {
		channel(_index)[2] = _mime;
	}

	public int NumberOfChannels() {
		return channels.size();
	}

	public String GetName(int _index) {
		return (String) channel(_index)[0];
	}

	/** @return TYPE_FLOAT64, TYPE_STRING (9), TYPE_BYTEARRAY, or 0 before any data */
	public int GetType(int _index) {
		return ((Integer) channel(_index)[1]).intValue();
	}

	public String[] GetDataAsString(int _index) {
		Vector values = data(_index, TYPE_STRING);
		return (String[]) values.toArray(new String[values.size()]);
	}

	public byte[][] GetDataAsByteArray(int _index) {
		Vector values = data(_index, TYPE_BYTEARRAY);
		return (byte[][]) values.toArray(new byte[values.size()][]);
	}

	public double[] GetDataAsFloat64(int _index) {
		Vector values = data(_index, TYPE_FLOAT64);
		double[] data = new double[values.size()];
		for (int i = 0; i < data.length; i++) data[i] = ((Double) values.elementAt(i)).doubleValue();
		return data;
	}

	/** @return the time (seconds since 1970) of each point fetched */
	public double[] GetTimes(int _index) {
		return (double[]) channel(_index)[3];
	}

	/** @return true if the Fetch that made this map ran out of time */
	public boolean GetIfFetchTimedOut() {
		return fetchTimedOut;
	}

	protected Object[] channel(int _index) {
		return (Object[]) channels.elementAt(_index);
	}

	/** The channel's values, for adding one of _type (a change of type drops the old ones). */
	protected Vector values(int _index, int _type) {
		Object[] channel = channel(_index);
		if (GetType(_index) != _type) {
			channel[1] = Integer.valueOf(_type);
			channel[3] = new double[0];
			channel[4] = new Vector();
		}
		return (Vector) channel[4];
	}

	protected Vector data(int _index, int _type) {
		if (GetType(_index) != _type) {
			throw new IllegalStateException("channel " + GetName(_index) + " holds type " + GetType(_index) + ", not " + _type);
		}
		return (Vector) channel(_index)[4];
	}

	/** The map in its wire form. */
	Vector toWire() {
		return channels;
	}

	/** A map made from its wire form. */
	static ChannelMap fromWire(Vector _channels) {
		ChannelMap map = new ChannelMap();
		map.channels = _channels;
		return map;
	}

	protected Vector channels = new Vector();

	boolean fetchTimedOut = false;
}
