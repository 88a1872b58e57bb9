/*
 * Dialog that edits a boolean wire parameter. Both constructors hand a localized title and the
 * same flags to the GalnoTecDialog superclass, store the parameter and then build the layout: an
 * instruction text across both columns, with a label and a two-entry combo box in the row below.
 * applySelected turns the combo box index into the parameter's value, with index 0 meaning true.
 * All visible strings come from Messages lookups whose keys pass through decode.
 */
package com.galnotec.project;

import com.galnotec.gui.misc.GalnoTecDialog;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * Lets the user choose the value of a boolean wire parameter.
 */
class BoolParameterDialog extends GalnoTecDialog {
	/**
	 * Edited in place: applySelected writes straight into this object's value field.
	 */
	final WireParameter$BoolParameter parameter;
	private JComboBox choice;

	/**
	 * The two constructors differ only in the parent type, which picks the matching superclass
	 * constructor, so any change to one must be made to both.
	 */
	BoolParameterDialog(
			final com.galnotec.project.WireParameter$BoolParameter parameter,
			final Frame parent) {

		super(parent,
				Messages.getString(decode("")),
				false, true, decode(""));
		this.parameter = parameter;
		buildLayout();
	}

	BoolParameterDialog(
			final com.galnotec.project.WireParameter$BoolParameter parameter,
			final Dialog parent) {

		super(parent,
				Messages.getString(decode("")),
				false, true, decode(""));
		this.parameter = parameter;
		buildLayout();
	}

	private void buildLayout() {
		Container con = getContentPane();
		con.setLayout(new GridBagLayout());

		// One constraints object is reused for every component, so each setting carries over
		// unless it is reset; the insets go back to 5 after the instruction text, and weightx 1000
		// stays in force for anything added after the combo box.
		GridBagConstraints con2 = new GridBagConstraints();
		con2.weightx = 1.0;
		con2.weighty = 1.0;
		con2.insets = new Insets(5, 5, 5, 5);

		JTextArea instructionsText = new JTextArea(Messages.getString(decode("")));
		// The read-only, transparent text area takes a default JLabel font so the instructions
		// look like a label while still showing several lines.
		instructionsText.setFont((new JLabel()).getFont());
		instructionsText.setOpaque(false);
		instructionsText.setEditable(false);
		con2.anchor = GridBagConstraints.CENTER;
		con2.gridx = 0;
		con2.gridy = 0;
		con2.gridwidth = 2;
		con2.insets = new Insets(5, 5, 15, 5);
		con.add(instructionsText, con2);

		con2.insets = new Insets(5, 5, 5, 5);

		JLabel choiceLabel = new JLabel(Messages.getString(decode("")));
		con2.anchor = GridBagConstraints.EAST;
		con2.gridx = 0;
		con2.gridy = 1;
		con2.gridwidth = 1;
		con.add(choiceLabel, con2);

		choice = new JComboBox(new String[] { com.galnotec.propertyeditor.Messages.getString(decode("")),
				com.galnotec.propertyeditor.Messages.getString(decode("")) });
		con2.anchor = GridBagConstraints.WEST;
		con2.gridx = 1;
		con2.gridy = 1;
		con2.gridwidth = 1;
		// Against the label's weight of 1, this gives the combo box column almost all extra width.
		con2.weightx = 1000;
		con.add(choice, con2);
	}

	@Override
	protected boolean applySelected() {
		// Index 0 gives true, while index 1 or -1 (nothing selected) gives false, so the order of
		// the two entries decides the meaning.
		parameter.value = choice.getSelectedIndex() == 0;
		return true;
	}

	/**
	 * Reverses the XOR masking of a string constant.
	 */
	private static String decode(final String s) {
		// Each character is XORed with one of five keys chosen by its index mod 5; for example,
		// index 7 uses case 2 and index 10 wraps to case 0. XOR undoes itself, so the same call
		// both masks and unmasks.
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 97;
				break;
			case 1:
				key = 55;
				break;
			case 2:
				key = 120;
				break;
			case 3:
				key = 69;
				break;
			default:
				key = 75;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
