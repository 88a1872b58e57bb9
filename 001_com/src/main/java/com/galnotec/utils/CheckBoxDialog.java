/*
 * Dialog that shows a read-only message above a check box, and stores a value under the caller's
 * preference key in Preferences.properties when OK is pressed with the box ticked. Both
 * constructors pass the title to GalnoTecDialog and then share buildLayout. okSelected writes the
 * preference before handing on to the base class's OK handling.
 */
package com.galnotec.utils;

import com.galnotec.gui.misc.HelpPane;
import com.galnotec.gui.misc.GalnoTecDialog;
import com.galnotec.project.Preferences;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;

public class CheckBoxDialog extends GalnoTecDialog {
	private JEditorPane messagePane;
	private JCheckBox checkBox;
	private String preferenceKey;
	final WFUtils utils;
	
	public CheckBoxDialog(WFUtils utils, Dialog parent, String message, String title, String preferenceKey, boolean initSelected, boolean initIsFixed) {
		// A null title falls back to a Messages lookup; the choice is made inline because the
		// super call has to come first.
		super(parent, (title == null ? Messages.getString(decryptString("")) : title), false, false, true, initIsFixed, "");
		this.utils = utils;
		buildLayout(message, preferenceKey, initSelected);
	}
	
	public CheckBoxDialog(WFUtils utils, Frame frame, String message, String title, String preferenceKey, boolean initSelected, boolean initIsFixed) { 
		super(frame, (title == null ? Messages.getString(decryptString("")) : title), false, false, true, initIsFixed, "");
		this.utils = utils;
		buildLayout(message, preferenceKey, initSelected);
	}

	/**
	 * Runs after super in both constructors, so the content pane exists; it keeps the key for
	 * okSelected and adds the message pane and the check box under string layout constraints.
	 */
	private void buildLayout(String message, String preferenceKey, boolean initSelected) {
		this.preferenceKey = preferenceKey;
		getContentPane().setLayout(new BorderLayout(3, 3));
		messagePane = new HelpPane();
		messagePane.setEditable(false);
		messagePane.setText(message);
		messagePane.setBorder(BorderFactory.createEmptyBorder(15, 5, 30, 5));
		getContentPane().add(decryptString(""), messagePane);
		checkBox = new JCheckBox(Messages.getString(decryptString("")), initSelected);
		getContentPane().add(decryptString(""), checkBox);
	}

	@Override
	protected void okSelected() {
		// When the box is left unticked nothing is written, so any value stored earlier under the
		// key stays as it was.
		if (checkBox.isSelected()) {
			Preferences.properties.put(preferenceKey, decryptString(""));
		}
		super.okSelected();
	}

	/**
	 * XORs each char with one of five keys picked by its index mod 5, so applying it twice
	 * restores the input.
	 */
	private static String decryptString(String encrypted) {
		char tmp[] = encrypted.toCharArray();
		for (int i = 0, l = tmp.length; i < l; i++) {
			char key;
			switch (i % 5) {
			case 0:
				key = 88;
				break;
			case 1:
				key = 113;
				break;
			case 2:
				key = 77;
				break;
			case 3:
				key = 29;
				break;
			default:
				key = 77;
				break;
			}
			tmp[i] ^= key;
		}
		return new String(tmp);
	}
}
