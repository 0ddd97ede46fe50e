package com.tormerel.algorithms;

import com.rbnb.plugins.RPCException;

import java.util.Hashtable;

/**
 * An algorithm of the algorithm toolbox: it runs in the toolbox's process,
 * reads its InputChannels from the RBNB server and writes its OutputChannels
 * (and a status channel) as the source named by its Name property. OCT talks
 * to it through the proxy AlgorithmFactoryClient.createAlgorithm returns.
 *
 * Property keys (all Strings): Name, InputChannelNames, InputChannels,
 * OutputChannelNames, OutputChannels, RBNB, SubscriptionStart, and the
 * algorithm's own parameters.
 */
public interface Algorithm {
	/** @return a fresh copy of the property table */
	Hashtable getProperties() throws RPCException;

	/**
	 * @return a description per key; for InputChannels and OutputChannels a
	 * Vector with one description per channel
	 */
	Hashtable getPropertiesInfo() throws RPCException;

	/**
	 * @return true if every value was taken as sent, false if something was
	 * corrected or rejected (getProperties then gives the corrected table)
	 */
	boolean setProperties(Hashtable _properties) throws RPCException;

	/** @return false on failure */
	boolean reset() throws RPCException;

	/** Opens the algorithm's connections and starts it; false on failure. */
	boolean start() throws RPCException;

	/** Stops it and closes its connections; false on failure. */
	boolean stop() throws RPCException;

	boolean isRunning() throws RPCException;
}
