/*
 * Any action on it ends the connection dialog's connection mode; the event's contents are ignored.
 */
package com.galnotec.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshActionListener implements ActionListener
{
	public void actionPerformed(ActionEvent event)
	{
		ConnectionDialog.endConnectionMode();
	}
}
