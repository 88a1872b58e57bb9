/*
 * On each tab change, stores the selected tab index in the static WobContentsPane.sceneMode and
 * then shows the pane's current mode.
 */
package com.galnotec.gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class TabChangeListener implements ChangeListener
{
	final WobContentsPane pane;
	
	TabChangeListener(WobContentsPane pane)
	{
		this.pane = pane;
	}
	
	public void stateChanged(ChangeEvent event)
	{
		WobContentsPane.sceneMode = pane.getSelectedIndex();
		pane.showCurrentMode();
	}
}
