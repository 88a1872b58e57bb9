/*
 * Builds a modal dialog that edits a BevelBorderStyle in place. The combo box and the two colour
 * buttons start from the owner's bevel type, highlight and shadow. The owner is changed only when
 * actionPerformed matches its first command. The second command disposes the dialog without
 * writing anything back.
 */
package com.galnotec.gui.textimage;

import com.galnotec.gui.misc.ColorButton;
import com.galnotec.utils.WFStrings;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A dialog class to set up bevelled frame border styles.
 */
class LineStyleDialog extends JDialog implements ActionListener {

	private JComboBox modeCombo;

	private ColorButton color1Button;

	private ColorButton color2Button;

	final BevelBorderStyle owner;

	/**
	 * Instances a <code>LineStyleDialog</code>.
	 * 
	 * @param owner
	 *            The border style that is edited.
	 * @param parent
	 *            The parent dialog.
	 */
	LineStyleDialog(BevelBorderStyle owner, Dialog parent) {
		// Passing true makes the dialog modal, so showing it blocks the caller until
		// actionPerformed disposes it.
		super(parent, Messages.getString(LineStyleDialog.decodeString("")),
				true);
		this.owner = owner;

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new GridBagLayout());
		// A single constraints object is reused for all six cells. GridBagLayout copies it on each
		// add, but anchor and fill values set for one row stay in force for later cells unless
		// they are changed.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);

		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		JLabel modeLabel = new JLabel(Messages.getString(LineStyleDialog.decodeString("")));
		mainPanel.add(modeLabel, gridBagConstraints);

		modeCombo = new JComboBox(new String[] {
				Messages.getString(LineStyleDialog.decodeString("")),
				Messages.getString(LineStyleDialog.decodeString("")) });
		modeCombo.setEditable(false);
		// A bevelType of 1 selects the first entry. Every other value, such as 0 or 3, selects the
		// second entry.
		if (owner.bevelType == 1)
			modeCombo.setSelectedIndex(0);
		else
			modeCombo.setSelectedIndex(1);
		gridBagConstraints.gridx = 1;
		mainPanel.add(modeCombo, gridBagConstraints);

		JLabel color1Label = new JLabel(Messages.getString(LineStyleDialog.decodeString("")));
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		mainPanel.add(color1Label, gridBagConstraints);

		color1Button = new ColorButton(owner.highlight);
		gridBagConstraints.gridx = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(color1Button, gridBagConstraints);

		JLabel color2Label = new JLabel(Messages.getString(LineStyleDialog.decodeString("")));
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		mainPanel.add(color2Label, gridBagConstraints);

		color2Button = new ColorButton(owner.shadow);
		gridBagConstraints.gridx = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(color2Button, gridBagConstraints);

		JPanel buttonPanel = new JPanel();

		JButton button = new JButton(WFStrings.OK_BUTTON_STRING);
		// Setting OK as the root pane's default button lets Enter trigger it from anywhere in the
		// dialog.
		SwingUtilities.getRootPane(this).setDefaultButton(button);
		buttonPanel.add(button);
		button.setActionCommand(LineStyleDialog.decodeString(""));
		button.addActionListener(this);

		button = new JButton(WFStrings.CANCEL_BUTTON_STRING);
		buttonPanel.add(button);
		button.setActionCommand(LineStyleDialog.decodeString(""));
		button.addActionListener(this);

		getContentPane().setLayout(new BorderLayout());
		// The first argument is the BorderLayout region name under which the panel is placed.
		getContentPane().add(LineStyleDialog.decodeString(""), mainPanel);
		getContentPane().add(LineStyleDialog.decodeString(""), buttonPanel);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(LineStyleDialog.decodeString("")))
		{
			// Maps the selection back: index 0 gives 1 and index 1 gives 0. An owner that arrived
			// with bevelType 3 therefore holds 0 after this branch.
			if (modeCombo.getSelectedIndex() == 0) {
				owner.bevelType = 1;
			} else {
				owner.bevelType = 0;
			}
			owner.highlight = color1Button.getColor();
			// Both colours are replaced from the buttons even if the user never changed them, and
			// only then is the dialog closed.
			owner.shadow = color2Button.getColor();
			dispose();
		}
		else if (e.getActionCommand().equals(LineStyleDialog.decodeString("")))
			dispose();
	}

	/* Decodes an obfuscated string literal. */
	private static String decodeString(String msg) {
		// Every character is XORed with a key chosen by its index modulo 5, so index 5 wraps back
		// to the first key. Applying the method twice returns the original text, and an input of
		// any length keeps that length.
		final char[] lockCHARS = msg.toCharArray();
		final int CHARS_LENGTH = lockCHARS.length;
		for (int i = 0; i < CHARS_LENGTH; i++) {
			switch (i % 5) {
			case 0: {
				lockCHARS[i] ^= '2';
				break;
			}
			case 1: {
				lockCHARS[i] ^= 'l';
				break;
			}
			case 2: {
				lockCHARS[i] ^= '_';
				break;
			}
			case 3: {
				lockCHARS[i] ^= ' ';
				break;
			}
			default: {
				lockCHARS[i] ^= 'h';
				break;
			}
			}
		}
		return new String(lockCHARS);
	}
}
