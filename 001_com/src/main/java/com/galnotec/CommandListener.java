/*
 * Maps three button action commands onto the BreakpointPanel's ready, paused and waiting flags and
 * its continue and step buttons. Each command is matched against a fixed string from
 * decryptString; the tests run in order, so only the first match applies, and an unmatched command
 * changes nothing.
 */
package com.galnotec;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handles the action commands of the panel's control buttons.
 */
public class CommandListener implements ActionListener {

	final BreakpointPanel panel;
	
	public CommandListener(BreakpointPanel v) {
		panel = v;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(decryptString(""))) {			
			// This command only sets ready and disables continue; paused and waiting stay as they
			// were.
			panel.ready = true;
			panel.continueButton.setEnabled(false);
		} else if (e.getActionCommand().equals(decryptString(""))) {
			// This command sets paused, clears waiting and sets ready, leaving both buttons
			// untouched.
			panel.paused = true;
			panel.waiting = false;
			panel.ready = true;
		} else if (e.getActionCommand().equals(decryptString(""))) {
			// This command disables step and clears both paused and waiting, but does not set
			// ready.
			panel.stepButton.setEnabled(false);
			panel.paused = false;
			panel.waiting = false;
		}
	}
	
	/**
	 * Same XOR routine as in ActionWrapper but with its own five masks, so equal input yields
	 * different output in each class.
	 */
	private static String decryptString(String string) {
		String editString = string;
		char[] editArray = editString.toCharArray();
		int mask;
		for (int count = 0, maxCount = editArray.length; count < maxCount; count++) {
			switch (count % 5) {
			case 0: mask = 126; break;
			case 1: mask = 20; break;
			case 2: mask = 67; break;
			case 3: mask = 106; break;
			default: mask = 11; break;
			}
			editArray[count] = (char) (editArray[count] ^ mask);
		}
		return new String(editArray);
	}
}
