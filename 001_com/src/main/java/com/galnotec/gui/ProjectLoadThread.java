package com.galnotec.gui;

import com.galnotec.project.Project;

import java.io.File;

/**
 * Loads a project off the event thread and makes it the active project.
 * Without a project file the open dialog is shown, starting in the given folder.
 */
final class ProjectLoadThread extends Thread {
    final WF owner;
    final File projectFile;
    final File folder;

    ProjectLoadThread(WF owner, File projectFile, File folder) {
        super();
        this.owner = owner;
        this.projectFile = projectFile;
        this.folder = folder;
    }

    public void run() {
        Project project;
        if (projectFile == null)
            project = Project.loadProjectPrompt(true, folder);
        else
            project = Project.loadProject(projectFile, false, false);
        if (project == null)
            return;
        owner.activateProject(project);
        if (project.getLoadedFrom() != null)
            owner.addRecentFile(project.getLoadedFrom());
    }
}
