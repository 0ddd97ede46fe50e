package com.tormerel.algorithms.client;

import com.tormerel.algorithms.Algorithm;
import com.rbnb.plugins.RPCException;
import com.rbnb.sapi.ChannelMap;
import com.rbnb.sapi.SAPIException;
import com.rbnb.sapi.Sink;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * OCT's side of an algorithm toolbox: calls go as a serialized Object[] in a
 * byte-array request on the toolbox's AlgorithmToolbox channel, over a Sink
 * the caller owns, and the toolbox answers with the serialized result (or an
 * RPCException).
 */
public class AlgorithmFactoryClient {
	/** the toolbox's registered channel the calls are sent to */
	public static final String TOOLBOX_CHANNEL = "AlgorithmToolbox";

	/**
	 * @param _sink an open Sink, may be shared
	 * @param _factoryChannel full name of the toolbox's plug-in, e.g.
	 * "/Aircraft Server/AlgorithmToolbox1"
	 */
	public AlgorithmFactoryClient(Sink _sink, String _factoryChannel) {
		sink = _sink;
		factoryChannel = _factoryChannel;
	}

	/** @return the class names of the toolbox's algorithms */
	public Vector getAlgorithmList() throws RPCException {
		return (Vector) call(new Object[] {"list"});
	}

	/** @return a proxy for a new instance made in the toolbox */
	public Algorithm createAlgorithm(String _className) throws RPCException {
		// The toolbox answers "create" with an Integer id, and the proxy sends that id with every
		// later call.
		return new AlgorithmProxy((Integer) call(new Object[] {"create", _className}));
	}

	/** Sends one call to the toolbox and returns its result. */
	protected Object call(Object[] _call) throws RPCException {
		ChannelMap request = new ChannelMap();
		ChannelMap answer;
		try {
			request.PutDataAsByteArray(request.Add(factoryChannel + "/" + TOOLBOX_CHANNEL), toBytes(_call));
			// The Sink may be shared, so Request and Fetch are done under its lock. Without it,
			// another caller's Request could slip in between, and this Fetch could get that
			// caller's answer.
			synchronized (sink) {
				sink.Request(request, 0, 0, "newest");
				// Fetch(-1) waits with no timeout until the toolbox answers.
				answer = sink.Fetch(-1);
			}
		} catch (SAPIException e) {
			throw new RPCException("algorithm toolbox " + factoryChannel + ": " + e.getMessage());
		}
		// An answer with no channel is turned into an RPCException here, rather than failing on
		// the index below.
		if (answer.NumberOfChannels() == 0) throw new RPCException("no answer from algorithm toolbox " + factoryChannel);
		byte[][] data = answer.GetDataAsByteArray(0);
		// If the channel holds several byte arrays, only the last one is read as the result.
		Object result = fromBytes(data[data.length - 1]);
		// An RPCException sent back by the toolbox is thrown again here. Callers therefore get
		// toolbox errors and connection errors as the same type.
		if (result instanceof RPCException) throw (RPCException) result;
		return result;
	}

	/** Serializes a call or a result. */
	public static byte[] toBytes(Object _object) throws RPCException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(_object);
			out.close();
			return bytes.toByteArray();
		} catch (Exception e) {
			throw new RPCException("cannot serialize " + _object + ": " + e);
		}
	}

	/** Deserializes a call or a result. */
	public static Object fromBytes(byte[] _bytes) throws RPCException {
		try {
			return new ObjectInputStream(new ByteArrayInputStream(_bytes)).readObject();
		} catch (Exception e) {
			throw new RPCException("cannot read an algorithm toolbox message: " + e);
		}
	}

	/** An algorithm instance in the toolbox; it holds no connection of its own. */
	protected class AlgorithmProxy implements Algorithm {
		AlgorithmProxy(Integer _id) {
			id = _id;
		}

		public Hashtable getProperties() throws RPCException {
			return (Hashtable) invoke("getProperties", null);
		}

		public Hashtable getPropertiesInfo() throws RPCException {
			return (Hashtable) invoke("getPropertiesInfo", null);
		}

		public boolean setProperties(Hashtable _properties) throws RPCException {
			return ((Boolean) invoke("setProperties", _properties)).booleanValue();
		}

		public boolean reset() throws RPCException {
			return ((Boolean) invoke("reset", null)).booleanValue();
		}

		public boolean start() throws RPCException {
			return ((Boolean) invoke("start", null)).booleanValue();
		}

		public boolean stop() throws RPCException {
			return ((Boolean) invoke("stop", null)).booleanValue();
		}

		public boolean isRunning() throws RPCException {
			return ((Boolean) invoke("isRunning", null)).booleanValue();
		}

		protected Object invoke(String _method, Object _argument) throws RPCException {
			// Every call is {"call", id, method, argument}. The argument is null for methods that
			// take none.
			return call(new Object[] {"call", id, _method, _argument});
		}

		protected Integer id;
	}

	protected Sink sink;
	protected String factoryChannel;
}
