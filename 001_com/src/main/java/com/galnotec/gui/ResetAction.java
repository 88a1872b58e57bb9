package com.galnotec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

/**
 * Restarts the player of the preview window from the beginning.
 */
final class ResetAction extends AbstractAction {
    final AppletView view;

    ResetAction(AppletView view, String name, ImageIcon icon) {
        super(name, icon);
        this.view = view;
    }

    public void actionPerformed(ActionEvent event) {
        view.player.stop();
        view.startApplet();
    }
}
