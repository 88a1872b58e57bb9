/*
 * Lets the user edit a text parameter in a scrollable multi-line area below an explanation and a
 * label. Either constructor stores the parameter and builds the layout. applySelected copies the
 * area's whole text into the parameter without any check, so every apply succeeds.
 */
package com.galnotec.project;

import com.galnotec.gui.misc.GalnoTecDialog;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class TextParameterDialog extends GalnoTecDialog {
	/**
	 * Parameter whose value field receives the text on apply.
	 */
	final WireParameter$TextParameter parameter;

	private JTextArea textArea;

	TextParameterDialog(WireParameter$TextParameter p, Dialog f) {
		super(f, Messages.getString(decode("")), false, //$NON-NLS-1$
				true, decode("")); //$NON-NLS-1$
		this.parameter = p;
		buildLayout();
	}

	TextParameterDialog(WireParameter$TextParameter p, Frame f) {
		super(f, Messages.getString(decode("")), false, //$NON-NLS-1$
				true, decode("")); //$NON-NLS-1$
		this.parameter = p;
		buildLayout();
	}

	/**
	 * Rows run explanation (0), label (1) and scrollable text (2); the explanation and the text
	 * span both columns.
	 */
	private void buildLayout() {
		Container content = this.getContentPane();
		content.setLayout(new GridBagLayout());
		GridBagConstraints cons = new GridBagConstraints();

		cons.weightx = 1;
		cons.weighty = 1;
		cons.insets = new Insets(5, 5, 5, 5);

		JTextArea explanation = new JTextArea(Messages.getString(decode(""))); //$NON-NLS-1$

		// show the explanation text in the same font as the other static text on the dialog
		explanation.setFont(new JLabel().getFont());

		explanation.setOpaque(false);
		explanation.setEditable(false);
		cons.anchor = GridBagConstraints.CENTER;
		cons.gridx = 0;
		cons.gridy = 0;
		cons.gridwidth = 2;
		cons.insets = new Insets(5, 5, 15, 5);
		content.add(explanation, cons);

		cons.insets = new Insets(5, 5, 5, 5);
		JLabel valueLabel = new JLabel(Messages.getString(decode(""))); //$NON-NLS-1$
		// Unlike the number dialogs, the label is anchored WEST, so it sits at the left above the
		// text area.
		cons.anchor = GridBagConstraints.WEST;
		cons.gridx = 0;
		cons.gridy = 1;
		cons.gridwidth = 1;
		content.add(valueLabel, cons);

		// Starts empty rather than with the parameter's current text; the arguments mean 20 rows
		// and 6 columns.
		this.textArea = new JTextArea("", 20, 6); //$NON-NLS-1$
		cons.anchor = GridBagConstraints.WEST;
		// fill BOTH with weightx 1000 and weighty 1 lets the scroll pane take up the space that
		// the dialog gains when resized.
		cons.fill = GridBagConstraints.BOTH;
		cons.gridx = 0;
		cons.gridy = 2;
		cons.gridwidth = 2;
		cons.weightx = 1000;

		JScrollPane scrollPane = new JScrollPane(this.textArea);
		// The preferred size of 150 by 150 pixels decides the layout size, and the area scrolls
		// inside it.
		scrollPane.setPreferredSize(new Dimension(150, 150));

		content.add(scrollPane, cons);

	}

	@Override
	protected boolean applySelected() {
		// Any text is accepted, including an empty string.
		this.parameter.value = this.textArea.getText();
		return true;
	}

	// Restores a string constant that is stored XOR-encoded.
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 89;
				break;
			case 1:
				key = 113;
				break;
			case 2:
				key = 56;
				break;
			case 3:
				key = 123;
				break;
			default:
				key = 31;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
