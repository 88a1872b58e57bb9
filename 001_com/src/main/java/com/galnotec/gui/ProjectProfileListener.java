/*
 * Opens the profiler dialog on the root wob model of the project given at construction, each time
 * its action fires.
 */
package com.galnotec.gui;

import com.galnotec.profiler.ProfilerDialog;
import com.galnotec.project.Project;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ProjectProfileListener implements ActionListener
{
	final Project project;
	final WF owner;
	
	ProjectProfileListener(WF app, Project p)
	{
		owner = app;
		project = p;
	}

	public void actionPerformed(ActionEvent event)
	{
		ProfilerDialog.showProfiler(project.getRootWobModel());
	}
}
