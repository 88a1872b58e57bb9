/*
 * Forwards every action event to the owning panel's updateEnabledState, so the panel's enabled
 * state is refreshed.
 */
package com.galnotec.publish;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PublishActionListener implements ActionListener {
	final ExportFormatPanel owner;
	
	PublishActionListener(ExportFormatPanel panel)
	{
		this.owner = panel;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		owner.updateEnabledState();
	}
}
