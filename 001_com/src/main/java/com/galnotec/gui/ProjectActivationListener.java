/*
 * Menu action bound to one project at construction; each click makes that project the active one
 * through WF.activateProject.
 */
package com.galnotec.gui;

import com.galnotec.project.Project;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ProjectActivationListener implements ActionListener {
    final Project project;
    final WF frame;

    ProjectActivationListener(WF frame, Project project) {
        this.frame = frame;
        this.project = project;
    }

    public void actionPerformed(ActionEvent event) {
        frame.activateProject(project);
    }
}
