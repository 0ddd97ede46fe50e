/*
 * Stand-in for RBNB DataTurbine, written for OCT: a small working replacement
 * built from the calls OCT makes, not RBNB's own code.
 */
package com.rbnb.utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

/**
 * Decodes Base64 text (line breaks allowed) with java.util.Base64.
 */
public class Base64Decode {
	/**
	 * @param _in the Base64 text
	 * @return the decoded bytes
	 */
	public static byte[] decode(InputStream _in) throws IOException {
		return Base64.getMimeDecoder().decode(_in.readAllBytes());
	}
}
