/*
 * Writes its fixed color ID into the shared static WireModel.defaultColorID whenever its item
 * becomes selected; deselect events are ignored.
 */
package com.galnotec.gui;

import com.galnotec.project.WireModel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ColorChoiceListener implements ItemListener
{
	final int colorID;

	ColorChoiceListener(int id)
	{
		colorID = id;
	}
	
	public void itemStateChanged(ItemEvent event)
	{
		if (event.getStateChange() == ItemEvent.SELECTED)
		{
			WireModel.defaultColorID = colorID;
		}
	}
}
