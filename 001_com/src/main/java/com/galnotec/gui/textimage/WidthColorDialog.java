/*
 * Builds a modal dialog that edits a LineBorderStyle's thickness and line colour in place. Both
 * controls start from the owner's values. actionPerformed writes them back for its first command
 * only if the width field passes its check; if the check fails, the dialog stays open. The second
 * command just disposes the dialog.
 */
package com.galnotec.gui.textimage;

import com.galnotec.gui.misc.ColorButton;
import com.galnotec.gui.misc.NumberTextField;
import com.galnotec.utils.WFStrings;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A dialog class to set up line border styles.
 */
class WidthColorDialog extends JDialog implements ActionListener {

	private NumberTextField widthField;

	private ColorButton colorButton;

	final LineBorderStyle owner;

	/**
	 * Instances a <code>WidthColorDialog</code>.
	 * 
	 * @param owner
	 *            The border style that is edited.
	 * @param parent
	 *            The parent dialog.
	 */
	WidthColorDialog(LineBorderStyle owner, Dialog parent) {
		// The trailing true makes the dialog modal, blocking the caller until it is disposed.
		super(parent, Messages.getString(
				WidthColorDialog.decodeString("")), true);
		this.owner = owner;

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new GridBagLayout());
		// The same constraints object is reused for every cell, and GridBagLayout keeps a copy per
		// add. Because anchor is set to EAST before row 0, the width field in row 0 is also
		// anchored east.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);

		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		JLabel modeLabel = new JLabel(Messages.getString(WidthColorDialog
				.decodeString("")));
		mainPanel.add(modeLabel, gridBagConstraints);

		// The field starts at the owner's current thickness and is given a permitted range of 1 to
		// 1000.
		widthField = new NumberTextField(new Integer(owner.thickness), 6);
		widthField.setMin(1.0);
		widthField.setMax(1000.0);
		gridBagConstraints.gridx = 1;
		mainPanel.add(widthField, gridBagConstraints);

		JLabel colorLabel = new JLabel(Messages.getString(WidthColorDialog
				.decodeString("")));
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		mainPanel.add(colorLabel, gridBagConstraints);

		colorButton = new ColorButton(owner.lineColor);
		// A non-focusable button is skipped by Tab traversal, so keyboard focus moves between the
		// width field and the dialog buttons only.
		colorButton.setFocusable(false);
		gridBagConstraints.gridx = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(colorButton, gridBagConstraints);

		JPanel buttonPanel = new JPanel();

		JButton button = new JButton(WFStrings.OK_BUTTON_STRING);
		// OK becomes the default button, so Enter fires it even while the width field has focus.
		SwingUtilities.getRootPane(this).setDefaultButton(button);
		buttonPanel.add(button);
		button.setActionCommand(WidthColorDialog.decodeString(""));
		button.addActionListener(this);

		button = new JButton(WFStrings.CANCEL_BUTTON_STRING);
		buttonPanel.add(button);
		button.setActionCommand(WidthColorDialog.decodeString(""));
		button.addActionListener(this);

		getContentPane().setLayout(new BorderLayout());
		// The string argument names the BorderLayout region that receives the panel.
		getContentPane().add(WidthColorDialog.decodeString(""), mainPanel);
		getContentPane().add(WidthColorDialog.decodeString(""), buttonPanel);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(WidthColorDialog.decodeString("")))
		{
			// If check() returns false, neither value is written and the dialog stays open. The
			// thickness and the colour are therefore changed together or not at all.
			if (widthField.check()) {
				owner.thickness = widthField.getInteger();
				owner.lineColor = colorButton.getColor();
				dispose();
			}
		}
		else if (e.getActionCommand().equals(
				WidthColorDialog.decodeString("")))
			dispose();
	}

	/* Decodes an obfuscated string literal. */
	private static String decodeString(String msg) {
		// XORs each character with one of five fixed keys chosen by index modulo 5; for example,
		// index 9 uses the fifth key. Running the output through again gives back the input
		// unchanged in length and content.
		final char[] lockCHARS = msg.toCharArray();
		final int CHARS_LENGTH = lockCHARS.length;
		for (int i = 0; i < CHARS_LENGTH; i++) {
			switch (i % 5) {
			case 0: {
				lockCHARS[i] ^= '\022';
				break;
			}
			case 1: {
				lockCHARS[i] ^= 'I';
				break;
			}
			case 2: {
				lockCHARS[i] ^= '\b';
				break;
			}
			case 3: {
				lockCHARS[i] ^= '\"';
				break;
			}
			default: {
				lockCHARS[i] ^= '!';
				break;
			}
			}
		}
		return new String(lockCHARS);
	}
}
