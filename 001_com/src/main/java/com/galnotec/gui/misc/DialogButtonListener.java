/*
 * Routes button clicks in a GalnoTecDialog to its OK, cancel, apply or help handler by comparing
 * the event's action command against decoded command strings.
 */
package com.galnotec.gui.misc;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogButtonListener implements ActionListener {
	final GalnoTecDialog dialog;
	DialogButtonListener(GalnoTecDialog dialog){
		this.dialog = dialog;
	}
	
	public void actionPerformed(ActionEvent e) {
		// Branches are tested in order, and a command that matches none of the four is ignored.
		if (e.getActionCommand().equals(decode(""))) {
			dialog.okSelected();
		} else if (e.getActionCommand().equals(decode(""))) {
			dialog.cancelSelected();
		} else if (e.getActionCommand().equals(decode(""))) {
			dialog.applySelected();
		} else if(e.getActionCommand().equals(decode(""))) {
			dialog.helpSelected();
		}
	}
	
	// decodes a string
	private static String decode(String text)
	{
		char[] temp = text.toCharArray();
		for (int i = 0 , len = temp.length; i < len; i++)
		{
			   char c = temp[i];

			   int decoder = 0x66;
			   // The key repeats every five characters: positions 0 to 3 take the case keys, and
			   // position 4 keeps the default 0x66.
			   switch(i % 5)
			   {
				   case 0: decoder = 0x5c; break;
				   case 1: decoder = 0x79; break;
				   case 2: decoder = 0x3d; break;
				   case 3: decoder = 0x38; break;
			   }

			   temp[i] = (char) (c ^ decoder);
		}

		return new String(temp);
	}
}
