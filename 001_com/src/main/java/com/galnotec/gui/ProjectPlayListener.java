/*
 * Opens the publisher's preview for the root wob model of the project given at construction,
 * passing false for both flags of showPublishedPreview.
 */
package com.galnotec.gui;

import com.galnotec.project.Project;
import com.galnotec.publish.Publisher;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ProjectPlayListener implements ActionListener
{
	final Project project;
	final WF owner;
	
	ProjectPlayListener(WF app, Project p)
	{
		owner = app;
		project = p;
	}

	public void actionPerformed(ActionEvent event)
	{
		Publisher.showPublishedPreview(false, false, project.getRootWobModel());
	}
}
