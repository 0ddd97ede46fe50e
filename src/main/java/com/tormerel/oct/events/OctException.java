/*
 * A checked exception whose sole content is the supplied message text.
 */
package com.tormerel.oct.events;

public class OctException extends Exception {
  public OctException (String _msg) {
    super(_msg);
  }
}
