/*
 * Swing action that opens a save dialog suggesting the current view's name plus ".png", then
 * passes the chosen file to the graph's getPngFile.
 */
package com.tormerel.oct.gui;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

class SaveImageAction extends AbstractAction {
    private final OctGraphMarqueeHandler handler;

    SaveImageAction(OctGraphMarqueeHandler handler, String text) {
        super(text);
        this.handler = handler;
    }

    public void actionPerformed(ActionEvent e) {

        final OctView view = handler.graph.getGraphView();
        JFileChooser chooser = new JFileChooser();
        chooser.setSelectedFile(new File(view.getName() + ".png"));
        // Cancel or error results return before getPngFile runs; the graph is the dialog's parent
        // component.
        if (chooser.showSaveDialog(handler.graph) != JFileChooser.APPROVE_OPTION)
            return;
        handler.graph.getPngFile(chooser.getSelectedFile());
    }

}
