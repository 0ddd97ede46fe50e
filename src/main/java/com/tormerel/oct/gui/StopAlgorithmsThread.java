package com.tormerel.oct.gui;

class StopAlgorithmsThread
    extends OctMonitoredExecutionThread
{
    private final boolean refreshTree;
    private final OctMdiFrame owner;

    public StopAlgorithmsThread(OctMdiFrame owner,
				OctMdiFrame _octMdiFrame,
                                boolean _refreshTree)
    {
	super(_octMdiFrame,"Stopping algorithms...","stopping...");
	this.owner = owner;
	this.refreshTree = _refreshTree;
	start();
    }
     	
    public void runFunction() {
	octMdiFrame.stopAlgorithms(refreshTree, this);
    } 
}
