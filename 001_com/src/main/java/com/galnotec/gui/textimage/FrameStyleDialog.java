/*
 * Builds a modal dialog that edits an EtchedBorderStyle in place. The constructor copies the
 * owner's etch type and its highlight and shadow colours into a combo box and two colour buttons.
 * When actionPerformed gets the command it checks first, it writes all three values back to the
 * owner and closes the dialog. When it gets the second command, it only closes the dialog and the
 * owner is left unchanged.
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
 * A dialog class to set up etched frame border styles.
 */
class FrameStyleDialog extends JDialog implements ActionListener {

	private JComboBox modeCombo;

	private ColorButton color1Button;

	private ColorButton color2Button;

	final EtchedBorderStyle owner;

	/**
	 * Instances a <code>FrameStyleDialog</code>.
	 * 
	 * @param owner
	 *            The border style that is edited.
	 * @param parent
	 *            The parent dialog.
	 */
	FrameStyleDialog(EtchedBorderStyle owner, Dialog parent) {
		// The final true makes the dialog modal, so a caller that shows it waits until
		// actionPerformed disposes it.
		super(parent,
				Messages.getString(FrameStyleDialog.decodeString("")), true);
		this.owner = owner;

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new GridBagLayout());
		// One constraints object serves every cell. GridBagLayout stores its own copy on each add,
		// so later changes never reach components already added. Settings such as anchor and fill
		// do carry over to later cells unless they are set again.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.weightx = 1;
		gridBagConstraints.weighty = 1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);

		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		JLabel modeLabel = new JLabel(Messages.getString(
				FrameStyleDialog.decodeString("")));
		mainPanel.add(modeLabel, gridBagConstraints);

		modeCombo = new JComboBox(new String[] {
				Messages.getString(FrameStyleDialog.decodeString("")),
				Messages.getString(FrameStyleDialog.decodeString("")) });
		modeCombo.setEditable(false);
		// Only etchType 1 selects the first entry. Any other value, for example 0 or 2, selects
		// the second entry.
		if (owner.etchType == 1)
			modeCombo.setSelectedIndex(0);
		else
			modeCombo.setSelectedIndex(1);
		gridBagConstraints.gridx = 1;
		mainPanel.add(modeCombo, gridBagConstraints);

		JLabel color1Label = new JLabel(Messages.getString(
				FrameStyleDialog.decodeString("")));
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		mainPanel.add(color1Label, gridBagConstraints);

		color1Button = new ColorButton(owner.highlight);
		gridBagConstraints.gridx = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(color1Button, gridBagConstraints);

		JLabel color2Label = new JLabel(Messages.getString(
				FrameStyleDialog.decodeString("")));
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
		// Makes OK the root pane's default button, so pressing Enter in the dialog fires it.
		SwingUtilities.getRootPane(this).setDefaultButton(button);
		buttonPanel.add(button);
		button.setActionCommand(FrameStyleDialog.decodeString(""));
		button.addActionListener(this);

		button = new JButton(WFStrings.CANCEL_BUTTON_STRING);
		buttonPanel.add(button);
		button.setActionCommand(FrameStyleDialog.decodeString(""));
		button.addActionListener(this);

		getContentPane().setLayout(new BorderLayout());
		// The first argument names the BorderLayout region for the panel.
		getContentPane().add(FrameStyleDialog.decodeString(""), mainPanel);
		getContentPane().add(FrameStyleDialog.decodeString(""), buttonPanel);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(
				FrameStyleDialog.decodeString(""))) {
			// Reverses the constructor's mapping: index 0 stores 1 and any other index stores 0.
			// An owner that came in with etchType 2 therefore leaves with 0 once this branch runs.
			if (modeCombo.getSelectedIndex() == 0) {
				owner.etchType = 1;
			} else {
				owner.etchType = 0;
			}
			owner.highlight = color1Button.getColor();
			owner.shadow = color2Button.getColor();
			// The fields are written before dispose, so the owner already holds the new values
			// when the modal caller resumes.
			dispose();
		}
		else if (e.getActionCommand().equals(
				FrameStyleDialog.decodeString("")))
			dispose();
	}

	/* Decodes an obfuscated string literal. */
	private static String decodeString(String msg) {
		// Each character is XORed with one of five fixed characters picked by its position modulo
		// 5; for example, index 7 uses the third key. XOR undoes itself, so feeding the result
		// through again gives back the input, and the length never changes.
		final char[] lockCHARS = msg.toCharArray();
		final int CHARS_LENGTH = lockCHARS.length;
		for (int i = 0; i < CHARS_LENGTH; i++) {
			switch (i % 5) {
			case 0: {
				lockCHARS[i] ^= '@';
				break;
			}
			case 1: {
				lockCHARS[i] ^= '2';
				break;
			}
			case 2: {
				lockCHARS[i] ^= '`';
				break;
			}
			case 3: {
				lockCHARS[i] ^= '(';
				break;
			}
			default: {
				lockCHARS[i] ^= ' ';
				break;
			}
			}
		}
		return new String(lockCHARS);
	}
}
