/*
 * Stand-in for RBNB DataTurbine, written for OCT: a small working replacement
 * built from the calls OCT makes, not RBNB's own code.
 */
package com.rbnb.plugins;

/**
 * A failure of a remote call to a plug-in (e.g. the algorithm toolbox).
 */
public class RPCException extends Exception {
	public RPCException(String _message) {
		super(_message);
	}
}
