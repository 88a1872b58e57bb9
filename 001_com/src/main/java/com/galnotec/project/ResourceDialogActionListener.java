/*
 * Handles ItemOrderDialog's button commands by comparing the action command with decoded
 * constants. One command closes the dialog as rejected and another as accepted, and a third opens
 * modal main help over the dialog. Commands that match none of these do nothing.
 */
package com.galnotec.project;

import com.galnotec.gui.WF;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handles the button commands of the dialog.
 */
class ResourceDialogActionListener implements ActionListener {
	final ItemOrderDialog owner;

	ResourceDialogActionListener(final ItemOrderDialog owner) {
		super();
		this.owner = owner;
	}

	public void actionPerformed(final ActionEvent e) {
		// The branches are tested in order, and only the first match runs.
		if (e.getActionCommand().equals(decode(""))) {
			// accepted is set before dispose, so it already holds the outcome by the time the
			// dialog goes away.
			owner.accepted = false;
			owner.dispose();
		} else if (e.getActionCommand().equals(decode(""))) {
			owner.accepted = true;
			owner.dispose();
		} else if (e.getActionCommand().equals(decode(""))) {
			WF.showModalMainHelp(owner, decode(""));
		}
	}

	/**
	 * Reverses the XOR masking of a string constant.
	 */
	private static String decode(final String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 109;
				break;
			case 1:
				key = 124;
				break;
			case 2:
				key = 99;
				break;
			case 3:
				key = 49;
				break;
			default:
				key = 56;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
