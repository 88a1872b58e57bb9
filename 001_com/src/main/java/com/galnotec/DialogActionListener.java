/*
 * Handles a MessageInputDialog's button actions. One command hides the dialog with confirmed set
 * to true, and another hides it with confirmed set to false; a command that matches neither leaves
 * the dialog visible and the flag as it was.
 */
package com.galnotec;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogActionListener implements ActionListener {
	final MessageInputDialog dialog;

	DialogActionListener(MessageInputDialog dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(xorDecode(""))) {
			dialog.confirmed = true;
			dialog.setVisible(false);
		}
		else if (e.getActionCommand().equals(xorDecode(""))) {
			dialog.confirmed = false;
			dialog.setVisible(false);
		}
	}

	/**
	 * The key cycles through five values by index: 59, 119, 85, 97, 84, then 59 again at index 5.
	 * XOR with the same key reverses itself, so the method is its own inverse.
	 */
	private static String xorDecode(String val) {
		char arr[] = val.toCharArray();
		final int N = arr.length;
		for (int i = 0; i < N; i++) {
			final char c = arr[i];
			final int n = i % 5;
			final int k;
			switch (n) {
				case 0:
					k = 59;
					break;
				case 1:
					k = 119;
					break;
				case 2:
					k = 85;
					break;
				case 3:
					k = 97;
					break;
				default:
					k = 84;
			}
			arr[i] = (char) (c ^ k);
		}
		return new String(arr);
	}
}
