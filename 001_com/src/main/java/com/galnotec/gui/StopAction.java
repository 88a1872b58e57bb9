/*
 * Action with a name and icon that only calls stop on the view's player; unlike ResetAction it
 * does not start the applet again afterwards.
 */
package com.galnotec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

/**
 * Stops the player of the preview window.
 */
final class StopAction extends AbstractAction {
    final AppletView view;

    StopAction(AppletView view, String name, ImageIcon icon) {
        super(name, icon);
        this.view = view;
    }

    public void actionPerformed(ActionEvent event) {
        view.player.stop();
    }
}
