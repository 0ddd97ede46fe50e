package com.tormerel.algorithms.server;

import com.rbnb.sapi.SAPIException;

/**
 * Hosts the comment chat of an interactive run: it opens the "chat" channel
 * (comment clients write to it as sources of the same name) and publishes its
 * status.
 */
public class ChatHost extends AbstractAlgorithm {
	public ChatHost() {
		super(new String[0], new String[] {"chat"});
	}

	protected void begin() throws SAPIException {
		write(outputs.elementAt(0).toString(), "chat host " + name + " started");
		writeStatus("ok: chat open at " + outputs.elementAt(0));
	}

	protected void update() {
	}
}
