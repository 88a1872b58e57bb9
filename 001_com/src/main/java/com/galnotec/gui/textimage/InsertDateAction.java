package com.galnotec.gui.textimage;

import java.awt.event.ActionEvent;
import java.util.Calendar;

import javax.swing.AbstractAction;

/**
 * AbstractAction Class to insert the current date in the document 
 */

class InsertDateAction extends AbstractAction {

	final TextImageDialog editor;
	
	public InsertDateAction(TextImageDialog editor) {
		super(Messages.getString(decode("")));
		this.editor = editor;
	}

	public void actionPerformed(ActionEvent e) {
		Calendar now = Calendar.getInstance();
		String[] months = { //$NON-NLS-1$
		decode(""),//$NON-NLS-1$
				decode(""),//$NON-NLS-1$
				decode(""),//$NON-NLS-1$
				decode(""),//$NON-NLS-1$
				decode(""),//$NON-NLS-1$
				decode(""),//$NON-NLS-1$
				decode(""),//$NON-NLS-1$
				decode(""),//$NON-NLS-1$
				decode(""),//$NON-NLS-1$
				decode(""),//$NON-NLS-1$
				decode(""),//$NON-NLS-1$
				decode("") };//$NON-NLS-1$
		editor.editor.replaceSelection(now.get(Calendar.DAY_OF_MONTH) + "" //$NON-NLS-1$
				+ months[now.get(Calendar.MONTH)]
				+ ""//$NON-NLS-1$
				+ now.get(Calendar.YEAR));
	}
	// XOR-decodes an obfuscated string literal
	private static String decode(String enc) {
		char[] ca = enc.toCharArray();
		int cal = ca.length;
		for( int i = 0; i < cal; i++) {
			int k = i%5;
			char c = ca[i];
			switch (k) {
			case 0: c ^= 0x10;break;
			case 1: c ^= 0x33;break;
			case 2: c ^= 0x74;break;
			case 3: c ^= 0x34;break;
			default: c ^= 0x12;break;
			}
			ca[i] = c;
		}
		return new String(ca);
	}

}
