/*
 * Stand-in for RBNB DataTurbine, written for OCT: a small working replacement
 * built from the calls OCT makes, not RBNB's own code.
 */
package com.rbnb.sapi;

/**
 * A failure talking with the RBNB server (connection, request or flush).
 */
public class SAPIException extends Exception {
	public SAPIException(String _message) {
		super(_message);
	}
}
