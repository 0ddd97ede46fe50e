/*
 * Limits a file chooser to OCT XML case files and directories. Files named build.xml and users.xml
 * are excluded.
 */
package com.tormerel.oct.gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class OctMdiFrameClosure extends FileFilter {

    // parent of file filter
    private final OctMdiFrame owner;
    
    OctMdiFrameClosure(OctMdiFrame owner) {
	this.owner = owner;
    }		

    public boolean accept(File f) {
	String fname = f.getName().toLowerCase();

	// reject build.xml files
	if(fname.equals("build.xml"))
	    return false;

	// reject users.xml files
	if(fname.equals("users.xml"))
	    return false;

	// The name is lowercased first, so "Case.XML" matches. Directories pass so that the user can
	// navigate into them.
	return fname.endsWith(".xml") || f.isDirectory();
    }
    public String getDescription() {
	return "OCT XML files";
    }
}
