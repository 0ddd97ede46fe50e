package com.tormerel.oct.gui;

class ExecuteAlgorithmsThread
    extends OctMonitoredExecutionThread
{
    private final OctMdiFrame owner;
     	
    public ExecuteAlgorithmsThread(OctMdiFrame owner, OctMdiFrame _octMdiFrame) { 
	super(_octMdiFrame,"Executing algorithms...","executing...");
	this.owner = owner;
	start();
    }

    public void runFunction() {
	octMdiFrame.executeAlgorithms(this);
    } 
}
