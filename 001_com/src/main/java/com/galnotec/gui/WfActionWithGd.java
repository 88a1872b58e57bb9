/*
 * Named action with an icon that opens the properties dialog through its static showDialog each
 * time it fires.
 */
package com.galnotec.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

final class WfActionWithGd extends AbstractAction{
	final WF owner;

	WfActionWithGd(WF app, String name,Icon icon)
    {
        super(name, icon);
        owner = app;
    }

    public void actionPerformed(ActionEvent e)
    {
        PropertiesDialog2.showDialog();
    }
}
