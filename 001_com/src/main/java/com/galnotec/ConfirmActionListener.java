/*
 * Handles a NameCodeDialog's button actions. One command sets its confirmed flag to true and hides
 * the dialog, and another sets it to false and hides it, so the code that showed the dialog can
 * read confirmed afterwards.
 */
package com.galnotec;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfirmActionListener implements ActionListener {
	final NameCodeDialog dialog;

	ConfirmActionListener(NameCodeDialog dialog) {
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
	 * Each char is XORed with a key picked by its index mod 5. Index 0 uses 99 and index 5 wraps
	 * back to 99, so running the result through again gives back the input.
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
					k = 99;
					break;
				case 1:
					k = 127;
					break;
				case 2:
					k = 13;
					break;
				case 3:
					k = 5;
					break;
				default:
					k = 77;
			}
			arr[i] = (char) (c ^ k);
		}
		return new String(arr);
	}
}
