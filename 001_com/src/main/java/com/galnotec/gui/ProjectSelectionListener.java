/*
 * Combo box listener that activates the project chosen in WF.openProjectsBox. Only SELECTED events
 * act, because a selection change also fires a DESELECTED event for the previous item.
 */
package com.galnotec.gui;

import com.galnotec.project.Project;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ProjectSelectionListener implements ItemListener {
    final MainFrameInitializer initializer;

    ProjectSelectionListener(MainFrameInitializer initializer) {
        this.initializer = initializer;
    }

    public void itemStateChanged(ItemEvent event) {
        if (event.getStateChange() == ItemEvent.SELECTED) {
            initializer.frame.activateProject((Project) WF.openProjectsBox.getSelectedItem());
        }
    }
}
