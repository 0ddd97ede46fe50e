/*
 * A checked exception that carries only a caller-supplied message string.
 */
package com.tormerel.oct.events;

public class OctAlgorithmPropsChangedException extends Exception {
  public OctAlgorithmPropsChangedException (String _msg) {
    super(_msg);
  }
}
