package com.tormerel.oct.gui;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

class SaveImageAction extends AbstractAction {
    private final OctGraphMarqueeHandler handler;

    SaveImageAction(OctGraphMarqueeHandler handler, String text) {
        super(text);
        this.handler = handler;
    }

    public void actionPerformed(ActionEvent e) {

        final OctView view = handler.graph.getGraphView();
        File file = new File("e:/", view.getName() + ".png");
        handler.graph.getPngFile(file);
    }

}
