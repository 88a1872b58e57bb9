/*
 * Shows a published preview of the root wob model of the project given at construction, passing
 * false and then true as the two flags to Publisher.showPublishedPreview.
 */
package com.galnotec.gui;

import com.galnotec.project.Project;
import com.galnotec.publish.Publisher;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ProjectPublishSecondaryListener implements ActionListener
{
	final Project project;
	final WF owner;
	
	ProjectPublishSecondaryListener(WF app, Project p)
	{
		owner = app;
		project = p;
	}

	public void actionPerformed(ActionEvent event)
	{
		Publisher.showPublishedPreview(false, true, project.getRootWobModel());
	}
}
