package com.tormerel.algorithms.server;

import com.tormerel.algorithms.Algorithm;
import com.rbnb.plugins.RPCException;
import com.rbnb.sapi.ChannelMap;
import com.rbnb.sapi.SAPIException;
import com.rbnb.sapi.Sink;
import com.rbnb.sapi.Source;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * What the toolbox's algorithms share: the property table and, once started,
 * a Sink reading the inputs and a Source named Name writing the outputs and the
 * status channel, driven by a thread that calls update() every PERIOD ms.
 * Status texts begin with "ok" when the algorithm has data, "no data" when not.
 */
public abstract class AbstractAlgorithm implements Algorithm, Runnable {
	protected static final long PERIOD = 100;

	/**
	 * @param _inputNames labels of the inputs
	 * @param _outputNames labels of the outputs, also their default channel names
	 */
	protected AbstractAlgorithm(String[] _inputNames, String[] _outputNames) {
		String className = getClass().getName();
		// The default Name is the simple class name, e.g. "a.b.FFT" gives "FFT". Without a dot,
		// lastIndexOf is -1 and the whole name is kept.
		put("Name", className.substring(className.lastIndexOf('.') + 1), "RBNB source name of the outputs");
		put("RBNB", "", "address of the RBNB server (read-only)");
		put("SubscriptionStart", "oldest", "where reading starts: oldest (archived data) or newest (live data)");
		setInputs(_inputNames);
		Vector outputNames = new Vector();
		for (int i = 0; i < _outputNames.length; i++) outputNames.add(_outputNames[i]);
		put("OutputChannelNames", outputNames, "labels of the outputs");
		// This is a separate Vector, so changing OutputChannels never changes the labels. The two
		// only start out equal.
		Vector outputs = new Vector(outputNames);
		Vector outputsInfo = new Vector();
		for (int i = 0; i < outputs.size(); i++) {
			outputsInfo.add("channel of output " + outputNames.elementAt(i) + ", relative to the source Name");
		}
		put("OutputChannels", outputs, outputsInfo);
	}

	/** Called by the factory: the server the algorithm reads and writes. */
	public void setServerAddress(String _serverAddress) {
		serverAddress = _serverAddress;
		// setProperty ignores RBNB, so this is the only place that property changes.
		properties.put("RBNB", _serverAddress);
	}

	public synchronized Hashtable getProperties() {
		return copy(properties);
	}

	public synchronized Hashtable getPropertiesInfo() {
		return copy(propertiesInfo);
	}

	public synchronized boolean setProperties(Hashtable _properties) {
		boolean asSent = true;
		for (Enumeration e = _properties.keys(); e.hasMoreElements(); ) {
			String key = e.nextElement().toString();
			// Every key is tried, even after one fails. The result is false if any key was
			// rejected or corrected.
			if (!setProperty(key, _properties.get(key))) asSent = false;
		}
		return asSent;
	}

	/** State is built fresh by start(), so there is nothing to clear. */
	public boolean reset() {
		return true;
	}

	public synchronized boolean start() throws RPCException {
		// Starting again while running does nothing and still reports success.
		if (running) return true;
		name = properties.get("Name").toString();
		// These are copies, so setProperties while running does not change what the running thread
		// reads.
		inputs = (Vector) ((Vector) properties.get("InputChannels")).clone();
		outputs = (Vector) ((Vector) properties.get("OutputChannels")).clone();
		lastTimes = new double[inputs.size()];
		lastStatus = null;
		try {
			source = new Source();
			source.OpenRBNBConnection(serverAddress, name);
			sink = new Sink();
			sink.OpenRBNBConnection(serverAddress, name);
			for (int i = 0; i < lastTimes.length; i++) {
				// -1 makes the first absolute read start before any sample, so archived data is
				// read. With "newest", reading starts at the newest sample already there, so only
				// later samples count.
				lastTimes[i] = -1;
				if (properties.get("SubscriptionStart").equals("newest")) {
					ChannelMap newest = read(i, 0, 0, "newest");
					// If the channel does not exist yet, its start stays -1.
					if (newest.NumberOfChannels() > 0) lastTimes[i] = max(newest.GetTimes(0));
				}
			}
			begin();
		} catch (SAPIException e) {
			// Whatever was opened before the failure is closed, so a failed start leaves no
			// connection open.
			close();
			throw new RPCException("cannot start " + name + ": " + e.getMessage());
		}
		// running is set only after begin() succeeded and before the thread starts, because run()
		// loops only while it is true.
		running = true;
		thread = new Thread(this, "algorithm " + name);
		// As a daemon, the thread does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
		return true;
	}

	/** Stops the thread, which closes the connections as it ends. */
	public boolean stop() {
		Thread stopping;
		// The lock covers only clearing the fields. join() is outside it because run() needs the
		// lock to close; joining while holding it would deadlock.
		synchronized (this) {
			running = false;
			stopping = thread;
			thread = null;
		}
		try {
			if (stopping != null) stopping.join();
		} catch (InterruptedException e) {
			// If interrupted while waiting, the result is false and the thread may still be
			// running.
			return false;
		}
		return true;
	}

	public boolean isRunning() {
		// running is volatile, so this read needs no lock.
		return running;
	}

	public void run() {
		try {
			while (running) {
				update();
				Thread.sleep(PERIOD);
			}
		} catch (InterruptedException e) {
			// stopped
		} catch (SAPIException e) {
			// A SAPI error ends the loop. The algorithm then reports that it is not running.
			System.err.println("algorithm " + name + " stopped: " + e.getMessage());
		}
		// start() must not open new connections between the two
		synchronized (this) {
			running = false;
			close();
		}
	}

	/** Called once by start(), connected. */
	protected void begin() throws SAPIException {
	}

	/** Reads new input and writes the outputs; called every PERIOD ms while running. */
	protected abstract void update() throws SAPIException;

	/**
	 * Takes one property; false if it was rejected or corrected. Read-only
	 * RBNB and Icon are kept as they are; keys the algorithm does not know are
	 * kept as sent.
	 */
	protected boolean setProperty(String _key, Object _value) {
		// These keys count as accepted even though the sent value is dropped.
		if (_key.equals("RBNB") || _key.equals("Icon")) return true;
		if (_key.equals("InputChannelNames") || _key.equals("OutputChannelNames")) {
			// The labels are fixed by the algorithm. A value is accepted only if it is unchanged,
			// and it is never stored.
			return properties.get(_key).equals(_value);
		}
		if (_key.equals("InputChannels")) return setChannels(_key, _value, "NULL");
		if (_key.equals("OutputChannels")) return setChannels(_key, _value, null);
		// All remaining values are stored as their toString() text.
		String value = _value.toString();
		if (_key.equals("Name")) {
			if (value.trim().length() == 0) return false;
		} else if (_key.equals("SubscriptionStart")) {
			if (!value.equals("oldest") && !value.equals("newest")) return false;
		} else if (!properties.containsKey(_key)) {
			// An unknown key is stored, and it gets an info entry saying it is unused.
			propertiesInfo.put(_key, "not used by " + properties.get("Name"));
		} else {
			// Keys the algorithm already has, other than those handled above, are passed to
			// setParameter for subclasses to check.
			return setParameter(_key, value);
		}
		properties.put(_key, value);
		return true;
	}

	/** Takes a parameter of the algorithm's own; false if rejected. */
	protected boolean setParameter(String _key, String _value) {
		properties.put(_key, _value);
		return true;
	}

	/**
	 * Takes a channel Vector of the right length; a wrong length or an empty
	 * name is corrected (to "NULL" for inputs, the label for outputs).
	 */
	protected boolean setChannels(String _key, Object _value, String _default) {
		Vector names = (Vector) properties.get(_key.equals("InputChannels") ? "InputChannelNames" : "OutputChannelNames");
		// A non-Vector value counts as empty, so every entry falls back to the default.
		Vector sent = (_value instanceof Vector ? (Vector) _value : new Vector());
		Vector channels = new Vector();
		// The length must match the labels: extra entries are dropped and missing ones filled.
		// E.g. 2 input labels with ["a"] sent gives ["a", "NULL"] and false.
		boolean asSent = (sent.size() == names.size());
		for (int i = 0; i < names.size(); i++) {
			Object channel = (i < sent.size() ? sent.elementAt(i) : null);
			if (channel == null || channel.toString().trim().length() == 0) {
				channel = (_default != null ? _default : names.elementAt(i));
				asSent = false;
			}
			channels.add(channel.toString());
		}
		properties.put(_key, channels);
		return asSent;
	}

	/** Sets the inputs to these labels, all unconnected ("NULL"). */
	protected void setInputs(String[] _names) {
		Vector names = new Vector();
		Vector channels = new Vector();
		Vector info = new Vector();
		for (int i = 0; i < _names.length; i++) {
			names.add(_names[i]);
			channels.add("NULL");
			info.add("full name of the channel read as " + _names[i]);
		}
		put("InputChannelNames", names, "labels of the inputs");
		put("InputChannels", channels, info);
	}

	protected void put(String _key, Object _value, Object _info) {
		properties.put(_key, _value);
		propertiesInfo.put(_key, _info);
	}

	/** Requests one input channel; the answer is empty if it does not exist (yet). */
	protected ChannelMap read(int _input, double _start, double _duration, String _reference) throws SAPIException {
		ChannelMap request = new ChannelMap();
		// "NULL" marks an unconnected input. An empty map is returned and nothing is requested.
		if (inputs.elementAt(_input).equals("NULL")) return request;
		request.Add(inputs.elementAt(_input).toString());
		sink.Request(request, _start, _duration, _reference);
		return sink.Fetch(-1);
	}

	/** @return the input's numeric samples that arrived since the last call */
	protected double[] readNewFloat64(int _input) throws SAPIException {
		// This reads everything from the last seen time onward.
		ChannelMap map = read(_input, lastTimes[_input], Double.MAX_VALUE, "absolute");
		if (map.NumberOfChannels() == 0 || map.GetType(0) != ChannelMap.TYPE_FLOAT64) return new double[0];
		double[] times = map.GetTimes(0);
		double[] data = map.GetDataAsFloat64(0);
		int first = 0;
		while (first < times.length && times[first] <= lastTimes[_input]) first++;
		double[] fresh = new double[data.length - first];
		System.arraycopy(data, first, fresh, 0, fresh.length);
		// Math.max keeps the last seen time from moving back.
		lastTimes[_input] = Math.max(lastTimes[_input], max(times));
		return fresh;
	}

	/** @return the input's newest string, null if it has none */
	protected String readNewestString(int _input) throws SAPIException {
		ChannelMap map = read(_input, 0, 0, "newest");
		if (map.NumberOfChannels() == 0 || map.GetType(0) != ChannelMap.TYPE_STRING) return null;
		String[] data = map.GetDataAsString(0);
		// The last value is the newest.
		return data[data.length - 1];
	}

	protected void write(String _channel, double[] _data) throws SAPIException {
		ChannelMap map = new ChannelMap();
		// Samples are stamped with the time of day when they are flushed.
		map.PutTimeAuto("timeofday");
		map.PutDataAsFloat64(map.Add(_channel), _data);
		source.Flush(map, true);
	}

	protected void write(String _channel, String _text) throws SAPIException {
		ChannelMap map = new ChannelMap();
		map.PutTimeAuto("timeofday");
		map.PutDataAsString(map.Add(_channel), _text);
		source.Flush(map, true);
	}

	/** Writes the status channel when the status changes; true if it did. */
	protected boolean writeStatus(String _status) throws SAPIException {
		// lastStatus is null after start(), so the first status is always written.
		if (_status.equals(lastStatus)) return false;
		write("status", _status);
		lastStatus = _status;
		return true;
	}

	protected void close() {
		if (sink != null) sink.CloseRBNBConnection();
		if (source != null) source.CloseRBNBConnection();
		sink = null;
		source = null;
	}

	protected static double max(double[] _values) {
		// This starts at -Double.MAX_VALUE, the lowest double, so an empty array gives that value.
		// Double.MIN_VALUE is the smallest positive value and would not work.
		double max = -Double.MAX_VALUE;
		for (int i = 0; i < _values.length; i++) max = Math.max(max, _values[i]);
		return max;
	}

	/** A copy whose Vectors are copies too. */
	protected static Hashtable copy(Hashtable _table) {
		Hashtable copy = new Hashtable();
		for (Enumeration e = _table.keys(); e.hasMoreElements(); ) {
			Object key = e.nextElement();
			Object value = _table.get(key);
			// Vectors are copied so callers can edit the returned table, as the tests do, without
			// changing the algorithm's own. Other values are shared.
			copy.put(key, value instanceof Vector ? new Vector((Vector) value) : value);
		}
		return copy;
	}

	protected Hashtable properties = new Hashtable();
	protected Hashtable propertiesInfo = new Hashtable();
	protected String serverAddress;

	// while running
	protected volatile boolean running = false;
	protected Thread thread;
	protected String name;
	protected Vector inputs;
	protected Vector outputs;
	protected double[] lastTimes;
	protected String lastStatus;
	protected Sink sink;
	protected Source source;
}
