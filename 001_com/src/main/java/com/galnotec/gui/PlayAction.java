/*
 * An action with a name and icon that, when performed, calls startApplet on the AppletView it was
 * created with.
 */
package com.galnotec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

/**
 * Starts the player of the preview window.
 */
final class PlayAction extends AbstractAction {
    final AppletView view;

    PlayAction(AppletView view, String name, ImageIcon icon) {
        super(name, icon);
        this.view = view;
    }

    public void actionPerformed(ActionEvent event) {
        view.startApplet();
    }
}
