package com.galnotec.gui;

import com.galnotec.ToolAction;
import com.galnotec.WobHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.help.HelpSet;

/**
 * Shows the help of a wob of the wob library at the home page of its help set.
 */
final class WobHelpListener implements ActionListener {
    final WobLibraryPanel panel;
    final ToolAction action;

    WobHelpListener(WobLibraryPanel panel, ToolAction action) {
        this.panel = panel;
        this.action = action;
    }

    public void actionPerformed(ActionEvent e) {
        HelpSet helpSet = WobHandler.getHelpSet(action.getKey());
        WobHandler.showWobHelp(helpSet == null ? null : helpSet.getHomeID().id);
    }
}
