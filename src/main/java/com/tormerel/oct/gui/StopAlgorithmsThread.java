/*
 * Background job that starts itself and asks the frame to stop algorithms, forwarding the refresh
 * flag.
 */
package com.tormerel.oct.gui;

class StopAlgorithmsThread
    extends OctMonitoredExecutionThread
{
    private final boolean refreshTree;

    public StopAlgorithmsThread(OctMdiFrame _octMdiFrame,
                                boolean _refreshTree)
    {
	super(_octMdiFrame,"Stopping algorithms...","stopping...");
	this.refreshTree = _refreshTree;
	// start() comes last so refreshTree is assigned before runFunction reads it.
	start();
    }
     	
    public void runFunction() {
	octMdiFrame.stopAlgorithms(refreshTree, this);
    } 
}
