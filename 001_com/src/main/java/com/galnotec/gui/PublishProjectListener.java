/*
 * Publishes whichever project is active at the moment the action fires, not a project fixed at
 * construction.
 */
package com.galnotec.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PublishProjectListener implements ActionListener
{
	final WF owner;
	
	PublishProjectListener(WF app)
	{
		owner = app;
	}

	public void actionPerformed(ActionEvent event)
	{
		WF.getActiveProject().publish();
	}
}
