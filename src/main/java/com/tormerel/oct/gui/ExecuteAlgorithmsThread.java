/*
 * Background job that starts itself when built and runs the frame's algorithm execution, passing
 * itself for progress reporting.
 */
package com.tormerel.oct.gui;

class ExecuteAlgorithmsThread
    extends OctMonitoredExecutionThread
{
    public ExecuteAlgorithmsThread(OctMdiFrame _octMdiFrame) { 
	super(_octMdiFrame,"Executing algorithms...","executing...");
	start();
    }

    public void runFunction() {
	octMdiFrame.executeAlgorithms(this);
    } 
}
