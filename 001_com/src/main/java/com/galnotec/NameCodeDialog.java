/*
 * Builds a modal dialog that collects a name and a code for a LicenseFrame owner. Help text spans
 * two columns at the top, above two rows that pair a label with a 28-column field. OK and Cancel
 * carry action commands handled by a ConfirmActionListener built on this dialog. getName and
 * getCode return trimmed text, and getCode also upper-cases it. The package-visible confirmed flag
 * is never set here and is read back through isConfirmed.
 */
package com.galnotec;

import com.galnotec.gui.misc.HelpPane;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFStrings;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
class NameCodeDialog extends JDialog {

	private JTextField codeField;
	private JTextField nameField;
	private JButton okButton;
	private JButton cancelButton;
	boolean confirmed;
	/**
	 * Kept separately from the Swing parent frame passed to super.
	 */
	final LicenseFrame owner;

	NameCodeDialog(LicenseFrame owner, JFrame parent) {

		// No title is passed, so the dialog opens without one.
		super(parent, true);
		this.owner = owner;
		ConfirmActionListener listener = new ConfirmActionListener(this);
		JComponent messagePane = new JPanel();
		messagePane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		codeField = new JTextField(28);
		nameField = new JTextField(28);

		okButton = new JButton(WFStrings.OK_BUTTON_STRING);
		okButton.setActionCommand(decode("")); //$NON-NLS-1$
		okButton.addActionListener(listener);
		cancelButton = new JButton(WFStrings.CANCEL_BUTTON_STRING);
		cancelButton.setActionCommand(decode("")); //$NON-NLS-1$
		cancelButton.addActionListener(listener);
		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		messagePane.setLayout(gridBag);
		c.weightx = 0.5;
		c.weighty = 0.5;
		c.insets = new Insets(6, 6, 6, 6);
		HelpPane helpText = new HelpPane();
		helpText.loadFile(new File(WFConstants.PROGRAM_RESOURCES_FOLDER, decode(""))); //$NON-NLS-1$
		c.gridx = 0;
		c.gridy = 0;
		// A width of 2 lets the help text span both the label column and the field column.
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.EAST;
		messagePane.add(helpText, c);

		JLabel label = new JLabel(Messages.getString(decode(""))); //$NON-NLS-1$
		c.gridx = 0;
		c.gridy = 1;
		// Reset to one column so each label and its field share a row side by side.
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.EAST;
		messagePane.add(label, c);

		c.gridx = 1;
		c.anchor = GridBagConstraints.EAST;
		messagePane.add(nameField, c);


		JLabel label2 = new JLabel(Messages.getString(decode(""))); //$NON-NLS-1$
		c.gridx = 0;
		c.gridy = 2;
		c.anchor = GridBagConstraints.EAST;
		messagePane.add(label2, c);
		c.gridx = 1;
		c.anchor = GridBagConstraints.EAST;
		// setConstraints stores c for codeField, so the plain add below still places it at column
		// 1, row 2.
		gridBag.setConstraints(codeField, c);
		messagePane.add(codeField);
		JPanel buttonPane = new JPanel();
		buttonPane.add(okButton);
		buttonPane.add(cancelButton);
		c.gridx = 0;
		c.gridy = 4;
		c.anchor = GridBagConstraints.EAST;
		gridBag.setConstraints(buttonPane, c);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(decode(""), messagePane);
		getContentPane().add(decode(""), buttonPane);
		nameField.requestFocus();
	}

	final boolean isConfirmed() {

		return confirmed;
	}

	/**
	 * Upper-cases first, using the default locale, and then trims, so " ab12 " becomes "AB12".
	 */
	final String getCode() {

		String code = codeField.getText();
		code = code.toUpperCase();
		code = code.trim();
		return code;
	}

	/**
	 * Overrides Component.getName, so callers get the trimmed name field text instead of the
	 * component's name.
	 */
	@Override
	public String getName() {

		return nameField.getText().trim();
	}

	// Decodes an obfuscated string constant.
	private static String decode(String s) {

		// Same scheme with this class's keys; for example, index 4 uses 95.
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 93;
				break;
			case 1:
				key = 51;
				break;
			case 2:
				key = 64;
				break;
			case 3:
				key = 65;
				break;
			default:
				key = 95;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
