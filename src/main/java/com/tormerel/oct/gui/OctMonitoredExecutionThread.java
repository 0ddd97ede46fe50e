/*
 * Base class for background jobs that freeze the main frame and show a progress monitor while work
 * runs. run() starts one helper thread that opens an empty, zero-size modal dialog on the frame to
 * block input, and another that builds a ProgressMonitor from the public message fields. It then
 * calls the subclass's runFunction and disposes the dialog in a finally block. Subclasses call
 * start() in their constructor and report from runFunction through updateProgress,
 * setProgressMinMax, isCanceled and closeProgress. The getters for the dialog and the monitor poll
 * every 100 ms until the helper thread has published the object through a volatile field.
 */
package com.tormerel.oct.gui;

import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

public abstract class OctMonitoredExecutionThread
    extends Thread
{
    /**
     * Set once the modal dialog has been disposed; isDone returns it.
     */
    protected boolean isDoneFlag = false;

    protected OctMdiFrame octMdiFrame;

    protected OctModalDialogThread octModalDialogThread;

    /**
     * Volatile so the polling loop in getProgressMonitor sees the assignment made in run.
     */
    volatile OctProgressMonitorThread octProgressMonitorThread;

    /**
     * The constructor replaces the message and note; the monitor thread reads all four fields when
     * it builds the ProgressMonitor.
     */
    public String progressMessage = "OCT progress";
    public String progressNote = "working...";
    public int progressMin = 0;
    public int progressMax = 100;

    public OctMonitoredExecutionThread(OctMdiFrame _octMdiFrame,
				       String _progressMessage,
				       String _progressNote) {
	super();
	octMdiFrame = _octMdiFrame;
	progressMessage = _progressMessage;
	progressNote = _progressNote;
    }

    public void run() {
	freezeOctMdiFrame();
	// Started before runFunction so the monitor is built while the work begins; the field is
	// assigned only after start, and getProgressMonitor waits until then.
	OctProgressMonitorThread initializingOctProgressMonitorThread =
	    new OctProgressMonitorThread(this, octMdiFrame);
	initializingOctProgressMonitorThread.start();
	octProgressMonitorThread = initializingOctProgressMonitorThread;

	// execute runFunction
	try {
	    runFunction();
	} finally {
	    // The finally block keeps the frame from staying frozen if runFunction throws.
	    reactivateOctMdiFrame();
	}
    }

    public abstract void runFunction();

    protected void freezeOctMdiFrame() {
	OctModalDialogThread initializingOctModalDialogThread =
	    new OctModalDialogThread(this, octMdiFrame);
	initializingOctModalDialogThread.start();
	octModalDialogThread = initializingOctModalDialogThread;
    }

    protected void reactivateOctMdiFrame() {
	// getModalDialog blocks until the dialog exists; disposing it ends the modal show and gives
	// input back to the frame.
	octModalDialogThread.getModalDialog().dispose();
	isDoneFlag = true;
    }

    public ProgressMonitor getProgressMonitor() {
	// Waits in 100 ms steps, first for the helper thread to be assigned and then, inside it, for
	// the monitor itself; neither wait has a timeout.
	while(octProgressMonitorThread == null) {
	    try { sleep(100); } catch(Exception exp) { }
	}
	return octProgressMonitorThread.getProgressMonitor();

    }

    public void setProgressMinMax(int _min, int _max) {
	ProgressMonitor progressMonitor = getProgressMonitor();
	progressMonitor.setMinimum(_min);
	progressMonitor.setMaximum(_max);
    }

    /**
     * Applies the note and value on the Swing event thread and waits for that to finish, then
     * returns whether the user cancelled so the caller can stop on true; an exception from
     * invokeAndWait is printed and the cancel state is still returned.
     */
    public boolean updateProgress(final String _msg, final int _val) {
	final ProgressMonitor progressMonitor = getProgressMonitor();
	class UpdateGUI implements Runnable {
	    ProgressMonitor progressMonitor;
	    OctMdiFrame octMdiFrame;
	    String msg;
	    int val;

	    public UpdateGUI(OctMdiFrame _octMdiFrame,
			     ProgressMonitor _progressMonitor,
			     String _msg, int _val) {
		octMdiFrame = _octMdiFrame;
		progressMonitor = _progressMonitor;
		msg = _msg;
		val = _val;
	    }

	    public void run() {
		progressMonitor.setNote(msg);
		progressMonitor.setProgress(val);
		
	    }
	}

	Runnable updateGUI = new UpdateGUI(octMdiFrame,
					   progressMonitor,
					   _msg, _val);
	try {
	    SwingUtilities.invokeAndWait(updateGUI);
	}	
	catch(Exception exp) {
	    exp.printStackTrace();
	}
	return progressMonitor.isCanceled();
    }

    /**
     * Closes the monitor and unfreezes the frame; the library box's refreshTree calls this at the
     * end of its work.
     */
    public void closeProgress() {
	getProgressMonitor().close();
	reactivateOctMdiFrame();
    }

    public boolean isCanceled() {
	return getProgressMonitor().isCanceled();
    }

    public boolean isDone() {
	return isDoneFlag;
    }

    public static class OctModalDialogThread
	extends Thread
    {
    	private final OctMonitoredExecutionThread monitoredExecutionThread;
    	
	protected volatile JDialog modalDialog;
	
	protected OctMdiFrame octMdiFrame;
	
	public OctModalDialogThread(OctMonitoredExecutionThread _monitoredExecutionThread, OctMdiFrame _octMdiFrame) {
	    this.monitoredExecutionThread = _monitoredExecutionThread;
	    octMdiFrame = _octMdiFrame;
	}
	
	public void run() {
	    // A modal, undecorated, zero-size dialog is invisible, but its show() blocks input to the
	    // frame until it is disposed.
	    JDialog initializingModalDialog = new JDialog(octMdiFrame,"",true);
	    initializingModalDialog.setUndecorated(true);
	    initializingModalDialog.getRootPane().setWindowDecorationStyle(JRootPane.PLAIN_DIALOG);
	    initializingModalDialog.setResizable(false);
	    initializingModalDialog.setSize(0,0);
	    // Published only after setup, so getModalDialog never returns a half-configured dialog;
	    // show() then blocks this helper thread.
	    modalDialog = initializingModalDialog;
	    modalDialog.show();
	}
	
	public JDialog getModalDialog() {
	    while(modalDialog == null) {
		try { sleep(100); } catch(Exception exp) { }
	    }
	    return modalDialog;
	}
    }

    public static class
	OctProgressMonitorThread
	extends Thread
    {
    	private final OctMonitoredExecutionThread monitoredExecutionThread;
    	
    	volatile ProgressMonitor progressMonitor;
	OctMdiFrame octMdiFrame;

	public OctProgressMonitorThread(OctMonitoredExecutionThread _monitoredExecutionThread,
					OctMdiFrame _octMdiFrame) {
        	this.monitoredExecutionThread = _monitoredExecutionThread;
	    octMdiFrame = _octMdiFrame;
	}

	public void run() {
	    ProgressMonitor initializingProgressMonitor =
		new ProgressMonitor(octMdiFrame,
				    monitoredExecutionThread.progressMessage,
				    monitoredExecutionThread.progressNote,
				    monitoredExecutionThread.progressMin,
				    monitoredExecutionThread.progressMax);
	    // Zero delays make the monitor decide and pop up at once instead of after its default
	    // wait.
	    initializingProgressMonitor.setMillisToDecideToPopup(0);
	    initializingProgressMonitor.setMillisToPopup(0);
	    progressMonitor = initializingProgressMonitor;
	}

	ProgressMonitor getProgressMonitor() {
	    while(progressMonitor == null) {
		try { sleep(100); } catch(Exception exp) { }
	    }
	    return progressMonitor;
	}
    }
}
