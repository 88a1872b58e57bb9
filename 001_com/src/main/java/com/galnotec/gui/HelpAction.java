package com.galnotec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

final class HelpAction extends AbstractAction {
    final WF owner;

    HelpAction(WF owner, String name, ImageIcon icon) {
        super(name, icon);
        this.owner = owner;
    }

    /**
     * Shows the main help at the home page of its help set.
     */
    public void actionPerformed(ActionEvent event) {
        WF.showMainHelp(null);
    }
}
