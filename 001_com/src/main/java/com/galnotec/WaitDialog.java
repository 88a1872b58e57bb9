/*
 * Shows a modal dialog with a single padded message that closes itself once it hears that a
 * SwingWorker has finished. It acts as a PropertyChangeListener. When an event's property name
 * matches and its new value is StateValue.DONE, it hides and disposes itself, which releases the
 * modal call that showed it. Other events and other states are ignored.
 */
package com.galnotec;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;

@SuppressWarnings("serial")
class WaitDialog extends JDialog implements PropertyChangeListener {

	final LicenseFrame owner;

	public WaitDialog(LicenseFrame owner, JFrame parent) {

		super(parent, Messages.getString(decode("")), true); //$NON-NLS-1$
		this.owner = owner;
		JLabel msg = new JLabel(Messages.getString(decode(""))); //$NON-NLS-1$
		msg.setBorder(new EmptyBorder(40, 40, 40, 40));
		getContentPane().add(msg);
	}

	public void propertyChange(PropertyChangeEvent evt) {

		String propName = evt.getPropertyName(); 
		if (decode("").equals(propName)) {//$NON-NLS-1$
			// StateValue is an enum, so comparing with == is enough.
			if (SwingWorker.StateValue.DONE == evt.getNewValue()) {
				setVisible(false);
				dispose();
			}
		}
	}

	// Decodes an obfuscated string constant.
	private static String decode(String s) {

		// Same scheme with this class's keys; for example, index 1 uses 31.
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 125;
				break;
			case 1:
				key = 31;
				break;
			case 2:
				key = 67;
				break;
			case 3:
				key = 73;
				break;
			default:
				key = 4;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
