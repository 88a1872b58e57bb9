/*
 * Asks the user for a password and compares what they type against a string stored at
 * construction. applySelected accepts only an exact match; otherwise it shows an error box and
 * puts focus back in the field so the user can retry. isPasswordCorrect makes the same comparison
 * for callers outside the apply path.
 */
package com.galnotec.project;

import com.galnotec.gui.WF;
import com.galnotec.gui.misc.GalnoTecDialog;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextPane;

/**
 * Dialog that asks for a password from the user.
 */
class PasswordDialog extends GalnoTecDialog {

	JPasswordField passwordField;

	/**
	 * Expected value for the comparison, taken from the constructor's description argument.
	 */
	String password;

	final WobModel model;

	/**
	 * Always owned by WF.mainFrame, so it takes no owner parameter, unlike the parameter dialogs.
	 */
	public PasswordDialog(final WobModel model, String description) {
		super(WF.mainFrame, Messages.getString(decode("")), false, true, //$NON-NLS-1$
				decode("")); //$NON-NLS-1$

		this.model = model;
		this.password = description;

		Container content = this.getContentPane();
		content.setLayout(new GridBagLayout());
		GridBagConstraints cons = new GridBagConstraints();
		cons.weightx = 1;
		cons.weighty = 1;
		cons.insets = new Insets(5, 5, 5, 5);

		JTextPane explanationPane = new JTextPane();
		explanationPane.setEditable(false);
		explanationPane.setOpaque(false);
		explanationPane.setText(Messages.getString(decode(""))); //$NON-NLS-1$
		// Not focusable, so keyboard focus skips the read-only text.
		explanationPane.setFocusable(false);
		cons.gridx = 0;
		cons.gridy = 0;
		cons.gridwidth = 2;
		// The explanation fills its two-column cell in both directions; fill is reset to NONE
		// below so the label and field keep their preferred sizes.
		cons.fill = GridBagConstraints.BOTH;
		cons.anchor = GridBagConstraints.EAST;
		content.add(explanationPane, cons);

		JLabel label = new JLabel(Messages.getString(decode(""))); //$NON-NLS-1$
		cons.gridx = 0;
		cons.gridy = 1;
		cons.gridwidth = 1;
		cons.fill = GridBagConstraints.NONE;
		cons.anchor = GridBagConstraints.EAST;
		content.add(label, cons);

		this.passwordField = new JPasswordField(15);
		cons.gridx = 1;
		cons.gridy = 1;
		content.add(this.passwordField, cons);

	}

	public boolean isPasswordCorrect() {
		// The comparison is exact and case-sensitive, so surrounding spaces count; if the expected
		// value is null, equals returns false.
		return this.passwordField.getText().equals(this.password);
	}

	@Override
	protected boolean applySelected() {

		if (this.passwordField.getText().equals(this.password)) {
			return true;
		}
		JOptionPane.showMessageDialog(this, Messages.getString(decode("")), "", //$NON-NLS-1$ //$NON-NLS-2$
				JOptionPane.ERROR_MESSAGE);
		// Returning focus lets the user correct the entry right after dismissing the error box.
		this.passwordField.requestFocus();
		return false;
	}

	// Restores a string constant that is stored XOR-encoded.
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 108;
				break;
			case 1:
				key = 29;
				break;
			case 2:
				key = 107;
				break;
			case 3:
				key = 7;
				break;
			default:
				key = 21;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
