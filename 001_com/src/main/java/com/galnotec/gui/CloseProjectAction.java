/*
 * A Swing action that takes its name and icon from its creator and, each time it fires, asks the
 * owning WF window to close its active project.
 */
package com.galnotec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

final class CloseProjectAction extends AbstractAction {
    final WF owner;

    CloseProjectAction(WF owner, String name, ImageIcon icon) {
        super(name, icon);
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.closeActiveProject();
    }
}
