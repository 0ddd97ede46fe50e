package com.tormerel.oct.gui;

import com.rbnb.sapi.ChannelMap;
import com.rbnb.sapi.ChannelTree;
import com.rbnb.sapi.SAPIException;
import com.rbnb.sapi.Sink;

/**
 * Builds the channel tree of the RBNB server a sink is connected to, for the
 * library (OctLibraryTree.refreshLibraryTree).
 */
public class OctFillInTree {
	/** ms between looks at the cancel button while waiting for the server */
	protected static final long CANCEL_CHECK = 250;

	/**
	 * Requests the server's registration (server, sources, sinks, plug-ins,
	 * folders, channels) and makes the tree of it. The sink stays open.
	 *
	 * @param _sink an open sink
	 * @param _octMonitoredExecutionThread progress and cancel
	 * @return the full tree; empty if the user canceled
	 */
	public static ChannelTree buildFullTree(Sink _sink,
			OctMonitoredExecutionThread _octMonitoredExecutionThread) throws SAPIException {
		_octMonitoredExecutionThread.updateProgress(
			"requesting the channel tree of " + _sink.GetServerName(), 5);
		_sink.RequestRegistration();
		ChannelMap registration = _sink.Fetch(CANCEL_CHECK);
		while (registration.GetIfFetchTimedOut()) {
			if (_octMonitoredExecutionThread.isCanceled()) {
				return ChannelTree.createFromChannelMap(new ChannelMap());
			}
			registration = _sink.Fetch(CANCEL_CHECK);
		}
		_octMonitoredExecutionThread.updateProgress(
			"building the channel tree (" + registration.NumberOfChannels() + " entries)", 25);
		return ChannelTree.createFromChannelMap(registration);
	}
}
