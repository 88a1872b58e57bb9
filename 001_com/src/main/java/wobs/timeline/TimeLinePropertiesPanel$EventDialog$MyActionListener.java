/*
 * Listens for the two buttons of the event dialog and turns them into its result. One command
 * closes the dialog as confirmed, and the other closes it with cancelled set, which the panel
 * reads once the modal dialog returns.
 */
package wobs.timeline;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TimeLinePropertiesPanel$EventDialog$MyActionListener implements ActionListener {
	final TimeLinePropertiesPanel$EventDialog dialog;

	TimeLinePropertiesPanel$EventDialog$MyActionListener(TimeLinePropertiesPanel$EventDialog eventDialog) {
		this.dialog = eventDialog;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(decodeString(""))) {
			// Confirmation only closes the dialog when checkInput accepts the number field, so a
			// bad time keeps it open for correction.
			if (this.dialog.checkInput()) {
				this.dialog.cancelled = false;
				this.dialog.dispose();
			}
		} else if (e.getActionCommand().equals(decodeString(""))) {
			this.dialog.cancelled = true;
			this.dialog.dispose();
		}
	}

	private static String decodeString(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] = (char) (chars[i] ^ "\\\u001cb)u".charAt(i % 5));
		return new String(chars);
	}
}
