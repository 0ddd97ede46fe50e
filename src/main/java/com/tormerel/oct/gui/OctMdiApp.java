/*
 * Starts OCT in one of two modes. With "-b" and a case file path, it builds a frame from that file
 * and never calls initializeDisplay. With no arguments, it applies the Metal look and feel and
 * opens the interactive frame.
 */
package com.tormerel.oct.gui;

import javax.swing.UIManager;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class OctMdiApp {
    public static void main(String[] args) {

    	int nargs = args.length;
    	if(nargs > 0) {
    		// some args
    		
    		if(nargs > 1 && args[0].toLowerCase().startsWith("-b")) {
    			// run in batch mode
    			OctMdiFrame octFrame = new OctMdiFrame(args[1]);
    		}
    		else {
    			// Any other argument list is echoed to stderr with the usage line, and nothing
    			// starts.
    			for(int i=0; i<nargs; i++)
        			System.err.println(args[i]);
    			System.err.println("Batch mode usage: java OctMdiApp -b [OCT XML case file]");
    		}
    	}
    	else {
	    	// use Metal Look & Feel 
			MetalLookAndFeel metalFeel = new MetalLookAndFeel();
			// The theme is set before the look and feel is installed so that the theme is used.
			MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme());
	    	try {
	            UIManager.setLookAndFeel(metalFeel);
	        }
	        catch (Exception exp) {
	            // If this fails, the stack trace is printed and the frame opens with the default
	            // look and feel.
	            exp.printStackTrace();
	        }
	        
	        // create OCT object
	        OctMdiFrame octFrame = new OctMdiFrame();
	        
	        octFrame.initializeDisplay();
    	}
    }

    protected static void setWindowsLookAndFeel() {
        try
        {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
        }
    }
}
