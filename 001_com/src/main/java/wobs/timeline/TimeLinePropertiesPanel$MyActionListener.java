/*
 * Routes the panel's add, remove and edit button commands to the matching panel method. It
 * compares each event's action command against three command strings in turn and ignores any
 * command that matches none of them.
 */
package wobs.timeline;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TimeLinePropertiesPanel$MyActionListener implements ActionListener {
	final TimeLinePropertiesPanel panel;

	TimeLinePropertiesPanel$MyActionListener(TimeLinePropertiesPanel propertiesPanel) {
		this.panel = propertiesPanel;
	}

	public void actionPerformed(ActionEvent e) {
		// These command strings must equal the ones the panel assigns to its buttons, or the click
		// does nothing.
		if (e.getActionCommand().equals(decodeString(""))) {
			this.panel.addEvent();
		} else if (e.getActionCommand().equals(decodeString(""))) {
			this.panel.removeSelected();
		} else if (e.getActionCommand().equals(decodeString(""))) {
			this.panel.editSelected();
		}
	}

	private static String decodeString(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] = (char) (chars[i] ^ "cq#;%".charAt(i % 5));
		return new String(chars);
	}
}
