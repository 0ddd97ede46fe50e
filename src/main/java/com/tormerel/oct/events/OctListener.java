/*
 * Callback interface through which implementers receive OctEvent objects for handling.
 */
package com.tormerel.oct.events;

import java.util.EventListener;

public interface OctListener extends EventListener {
  public void processOctEvent(OctEvent _event);
}
