/*
 * Dialog that edits a color wire parameter. Both constructors pass a localized title and the same
 * flags to GalnoTecDialog, keep the parameter and build a three-row grid: instruction text, a
 * label, and a JColorChooser spanning both columns. applySelected copies the chooser's current
 * color into the parameter. Strings are looked up in Messages with keys produced by decode.
 */
package com.galnotec.project;

import com.galnotec.gui.misc.GalnoTecDialog;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * Lets the user change a color wire parameter.
 */
class ColorParameterDialog extends GalnoTecDialog {
	/**
	 * Changed in place: applySelected assigns the chosen color to its value field.
	 */
	final WireParameter$ColorParameter parameter;
	private JColorChooser chooser;

	ColorParameterDialog(
			final com.galnotec.project.WireParameter$ColorParameter parameter,
			final Frame parent) {
		super(parent,
				Messages.getString(decode("")),
				false, true, decode(""));
		this.parameter = parameter;
		buildLayout();
	}

	ColorParameterDialog(
			final com.galnotec.project.WireParameter$ColorParameter parameter,
			final Dialog parent) {
		super(parent,
				Messages.getString(decode("")),
				false, true, decode(""));
		this.parameter = parameter;
		buildLayout();
	}

	/**
	 * Creates the GUI Elements
	 */
	public void buildLayout() {
		Container con = this.getContentPane();
		con.setLayout(new GridBagLayout());

		// This constraints object is shared by all three components, so settings carry over;
		// insets drop back to 5 after the instruction text, whose larger bottom inset of 25 keeps
		// it apart from the label.
		GridBagConstraints con2 = new GridBagConstraints();
		con2.weightx = 1.0;
		con2.weighty = 1.0;
		con2.insets = new Insets(5, 5, 5, 5);

		JTextArea instructionsText = new JTextArea(Messages.getString(decode("")));
		// The read-only, transparent text area borrows a JLabel's font so the instructions look
		// like label text while still able to show several lines.
		instructionsText.setFont((new JLabel()).getFont());
		instructionsText.setOpaque(false);
		instructionsText.setEditable(false);
		con2.anchor = GridBagConstraints.WEST;
		con2.gridx = 0;
		con2.gridy = 0;
		con2.gridwidth = 2;
		con2.insets = new Insets(5, 5, 25, 5);
		con.add(instructionsText, con2);

		con2.insets = new Insets(5, 5, 5, 5);
		JLabel choiceLabel = new JLabel(Messages.getString(decode("")));
		con2.anchor = GridBagConstraints.WEST;
		con2.gridx = 0;
		con2.gridy = 1;
		con2.gridwidth = 1;
		con.add(choiceLabel, con2);

		// The chooser always starts on black, whatever value the parameter already holds.
		chooser = new JColorChooser(Color.BLACK);
		con2.anchor = GridBagConstraints.WEST;
		con2.gridx = 0;
		con2.gridy = 2;
		con2.gridwidth = 2;
		// Set last, so it only affects the chooser, which gets nearly all extra width.
		con2.weightx = 1000;
		con.add(chooser, con2);
	}

	@Override
	protected boolean applySelected() {
		// Whatever color is selected when this runs is stored, including the initial black if the
		// user changed nothing.
		parameter.value = chooser.getColor();
		return true;
	}

	/**
	 * Reverses the XOR masking of a string constant.
	 */
	private static String decode(final String s) {
		// XORs each character with one of five keys picked by index mod 5; for example, index 3
		// uses case 3 and index 5 returns to case 0. Running it twice gives back the input.
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 61;
				break;
			case 1:
				key = 124;
				break;
			case 2:
				key = 47;
				break;
			case 3:
				key = 109;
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
