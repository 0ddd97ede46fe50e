package com.tormerel.algorithms.server;

import com.tormerel.algorithms.Algorithm;
import com.tormerel.algorithms.client.AlgorithmFactoryClient;
import com.rbnb.plugins.RPCException;
import com.rbnb.sapi.ChannelMap;
import com.rbnb.sapi.PlugIn;
import com.rbnb.sapi.SAPIException;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The algorithm toolbox: a plug-in on the RBNB server, with the child channel
 * AlgorithmToolbox, that serves the calls of AlgorithmFactoryClient (list,
 * create, and calls on the instances it made). The algorithms run in its
 * process.
 */
public class AlgorithmFactoryImpl {
	/**
	 * @param _serverAddress host:port of the server
	 * @param _name the toolbox's plug-in name
	 * @param _classes the algorithm classes it serves (Subsystem and ChatHost are added)
	 */
	public AlgorithmFactoryImpl(String _serverAddress, String _name, Vector _classes) {
		serverAddress = _serverAddress;
		name = _name;
		algorithmClasses = new Vector(_classes);
		String[] always = {Subsystem.class.getName(), ChatHost.class.getName()};
		for (int i = 0; i < always.length; i++) {
			if (!algorithmClasses.contains(always[i])) algorithmClasses.add(always[i]);
		}
	}

	/**
	 * Runs a toolbox: -a host:port -n name class... ("-aX" too).
	 */
	public static void main(String[] _args) {
		String address = "localhost:3333";
		String toolboxName = "AlgorithmToolbox";
		Vector classes = new Vector();
		for (int i = 0; i < _args.length; i++) {
			String arg = _args[i];
			if (arg.startsWith("-a") || arg.startsWith("-n")) {
				String value = (arg.length() > 2 ? arg.substring(2) : (i + 1 < _args.length ? _args[++i] : ""));
				if (arg.startsWith("-a")) address = value;
				else toolboxName = value;
			} else {
				classes.add(arg);
			}
		}
		new AlgorithmFactoryImpl(address, toolboxName, classes).serve();
	}

	/** Attaches to the server and answers calls until the connection ends. */
	public void serve() {
		PlugIn plugIn = new PlugIn();
		try {
			plugIn.OpenRBNBConnection(serverAddress, name);
			ChannelMap registration = new ChannelMap();
			registration.Add(AlgorithmFactoryClient.TOOLBOX_CHANNEL);
			plugIn.Register(registration);
			while (true) answer(plugIn, plugIn.Fetch(-1));
		} catch (SAPIException e) {
			System.err.println("algorithm toolbox " + name + ": " + e.getMessage());
		}
		plugIn.CloseRBNBConnection();
	}

	/** Answers each call of a request with its result or RPCException. */
	protected void answer(PlugIn _plugIn, ChannelMap _request) throws SAPIException {
		ChannelMap answer = new ChannelMap();
		for (int i = 0; i < _request.NumberOfChannels(); i++) {
			if (_request.GetType(i) != ChannelMap.TYPE_BYTEARRAY) continue;
			byte[][] calls = _request.GetDataAsByteArray(i);
			Object result;
			try {
				result = execute((Object[]) AlgorithmFactoryClient.fromBytes(calls[calls.length - 1]));
			} catch (RPCException e) {
				result = e;
			} catch (RuntimeException e) {
				result = new RPCException(e.toString());
			}
			try {
				answer.PutDataAsByteArray(answer.Add(_request.GetName(i)), AlgorithmFactoryClient.toBytes(result));
			} catch (RPCException e) {
				System.err.println("algorithm toolbox " + name + ": " + e.getMessage());
			}
		}
		_plugIn.Flush(answer);
	}

	/** @param _call {"list"}, {"create", class} or {"call", id, method, argument} */
	protected Object execute(Object[] _call) throws RPCException {
		if (_call[0].equals("list")) return new Vector(algorithmClasses);
		if (_call[0].equals("create")) return create((String) _call[1]);
		Algorithm algorithm = (Algorithm) algorithms.get(_call[1]);
		if (algorithm == null) throw new RPCException("no algorithm " + _call[1] + " in toolbox " + name);
		String method = (String) _call[2];
		if (method.equals("getProperties")) return algorithm.getProperties();
		if (method.equals("getPropertiesInfo")) return algorithm.getPropertiesInfo();
		if (method.equals("setProperties")) return Boolean.valueOf(algorithm.setProperties((Hashtable) _call[3]));
		if (method.equals("reset")) return Boolean.valueOf(algorithm.reset());
		if (method.equals("start")) return Boolean.valueOf(algorithm.start());
		if (method.equals("stop")) return Boolean.valueOf(algorithm.stop());
		if (method.equals("isRunning")) return Boolean.valueOf(algorithm.isRunning());
		throw new RPCException("unknown algorithm method " + method);
	}

	/** @return the id of a new instance of _className */
	protected Integer create(String _className) throws RPCException {
		if (!algorithmClasses.contains(_className)) {
			throw new RPCException("toolbox " + name + " has no algorithm " + _className);
		}
		Algorithm algorithm;
		try {
			algorithm = (Algorithm) Class.forName(_className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new RPCException("cannot create " + _className + ": " + e);
		}
		if (algorithm instanceof AbstractAlgorithm) ((AbstractAlgorithm) algorithm).setServerAddress(serverAddress);
		Integer id = Integer.valueOf(++instanceCount);
		algorithms.put(id, algorithm);
		return id;
	}

	protected String serverAddress;
	protected String name;
	protected Vector algorithmClasses;
	/** id -> Algorithm, every instance made */
	protected Hashtable algorithms = new Hashtable();
	protected int instanceCount = 0;
}
