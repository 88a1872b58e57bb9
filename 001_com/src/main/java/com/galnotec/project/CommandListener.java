package com.galnotec.project;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Updates the owner's controls when the matching action command arrives.
 */
class CommandListener implements ActionListener {
	final WobPropertiesDialog owner;

	CommandListener(final WobPropertiesDialog owner) {
		super();
		this.owner = owner;
	}

	public void actionPerformed(final ActionEvent e) {
		if (e.getActionCommand().equals(decode(""))) {
			owner.updateControlsEnabled();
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
				key = 30;
				break;
			case 1:
				key = 80;
				break;
			case 2:
				key = 96;
				break;
			case 3:
				key = 96;
				break;
			default:
				key = 29;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
