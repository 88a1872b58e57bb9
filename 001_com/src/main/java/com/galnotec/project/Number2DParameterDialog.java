/*
 * Lets the user edit a parameter that holds two numbers. Either constructor stores the parameter
 * and builds the layout for a Dialog or Frame owner: an explanation text on top, then two labelled
 * number fields on a GridBagLayout. When applying, applySelected validates both fields before
 * writing anything, so if either field fails, both x and y stay unchanged.
 */
package com.galnotec.project;

import com.galnotec.gui.misc.NumberTextField;
import com.galnotec.gui.misc.GalnoTecDialog;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JTextArea;

class Number2DParameterDialog extends GalnoTecDialog {
	/**
	 * Target whose x and y fields receive the entered numbers when applySelected succeeds.
	 */
	final WireParameter$Number2DParameter parameter;

	private NumberTextField xField;

	private NumberTextField yField;

	/**
	 * Dialog-owned variant; the title lookup and flags are the same as in the Frame-owned
	 * constructor.
	 */
	Number2DParameterDialog(WireParameter$Number2DParameter p, Dialog f) {
		super(f, Messages.getString(decode("")), false, //$NON-NLS-1$
				true, decode("")); //$NON-NLS-1$
		this.parameter = p;
		buildLayout();
	}

	Number2DParameterDialog(WireParameter$Number2DParameter p, Frame f) {
		super(f, Messages.getString(decode("")), false, //$NON-NLS-1$
				true, decode("")); //$NON-NLS-1$
		this.parameter = p;
		buildLayout();
	}

	/**
	 * One constraints object is reused for every component, so each property changed for one add
	 * (insets, anchor, weightx) must be set again before the next add. The explanation takes row 0
	 * across both columns, and the label/field pairs take rows 1 and 2.
	 */
	private void buildLayout() {
		Container content = this.getContentPane();
		content.setLayout(new GridBagLayout());
		GridBagConstraints cons = new GridBagConstraints();

		cons.weightx = 1;
		cons.weighty = 1;
		cons.insets = new Insets(5, 5, 5, 5);

		JTextArea explanation = new JTextArea(Messages
				.getString(decode(""))); //$NON-NLS-1$

		// show the explanation text in the same font as the other static text on the dialog
		explanation.setFont(new JLabel().getFont());

		explanation.setOpaque(false);
		explanation.setEditable(false);
		cons.anchor = GridBagConstraints.CENTER;
		cons.gridx = 0;
		cons.gridy = 0;
		cons.gridwidth = 2;
		// A 15-pixel bottom inset separates the explanation from the input rows; the next block
		// restores 5 on all sides.
		cons.insets = new Insets(5, 5, 15, 5);
		content.add(explanation, cons);

		cons.insets = new Insets(5, 5, 5, 5);
		JLabel label = new JLabel(Messages.getString(decode(""))); //$NON-NLS-1$
		cons.anchor = GridBagConstraints.EAST;
		cons.gridx = 0;
		cons.gridy = 1;
		cons.gridwidth = 1;
		content.add(label, cons);

		// The field starts at 0.0 rather than at the parameter's current x, and is 10 columns
		// wide.
		this.xField = new NumberTextField(new Double(0.0), 10);
		cons.anchor = GridBagConstraints.WEST;
		cons.gridx = 1;
		cons.gridy = 1;
		cons.gridwidth = 1;
		// Column weights compare 1 for labels with 1000 for fields, so about 1000/1001 of any
		// extra width goes to the field column.
		cons.weightx = 1000;
		content.add(this.xField, cons);

		label = new JLabel(Messages.getString(decode(""))); //$NON-NLS-1$
		cons.anchor = GridBagConstraints.EAST;
		cons.gridx = 0;
		cons.gridy = 2;
		cons.gridwidth = 1;
		// Reset to 1 because the previous field left weightx at 1000.
		cons.weightx = 1.0;
		content.add(label, cons);

		this.yField = new NumberTextField(new Double(0.0), 10);
		cons.anchor = GridBagConstraints.WEST;
		cons.gridx = 1;
		cons.gridy = 2;
		cons.gridwidth = 1;
		cons.weightx = 1000;
		content.add(this.yField, cons);

	}

	@Override
	protected boolean applySelected() {

		// check(false) validates a field; && short-circuits, so y is checked only when x passes,
		// and both values are written only when both pass.
		if (this.xField.check(false) && this.yField.check(false)) {
			this.parameter.x = this.xField.getDouble();
			this.parameter.y = this.yField.getDouble();
			return true;
		}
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
				key = 62;
				break;
			case 2:
				key = 80;
				break;
			case 3:
				key = 78;
				break;
			default:
				key = 118;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
