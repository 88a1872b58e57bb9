/*
 * Recent-projects menu action: the text of the clicked item is used as a file path and loaded
 * through WF.loadProject, with null as the second argument.
 */
package com.galnotec.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JMenuItem;

final class RecentProjectListener implements ActionListener {
    final WF frame;

    RecentProjectListener(WF frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent event) {
        JMenuItem mit = (JMenuItem) event.getSource();
        frame.loadProject(new File(mit.getText()), null);
    }
}
