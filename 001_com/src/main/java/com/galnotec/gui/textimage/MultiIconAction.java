/*
 * Inserts one of three named icons, chosen by index, into the editor and follows it with a space.
 * One instance is made per icon, each with its own label, and each keeps that icon in its value
 * table.
 */
package com.galnotec.gui.textimage;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

class MultiIconAction extends AbstractAction {
	
	final TextImageDialog editor;
	protected int index;
	protected String[] iconNames = {decode(""), decode(""), decode("")};

	public MultiIconAction(TextImageDialog editor, int index, String label) {
		super(label);
		this.editor = editor;
		this.index = index;
		// iconNames is already filled here because field initializers run before the constructor
		// body; an index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		this.putValue(decode(""), editor.loadIcon(iconNames[index]));
	}
	public void actionPerformed(ActionEvent e) {
		ImageIcon icon = editor.loadIcon(iconNames[index]);
	    editor.editor.insertIcon(icon);
	    editor.editor.replaceSelection(" ");//$NON-NLS-1$
	}
	// XOR-decodes an obfuscated string literal
	private static String decode(String enc) {
		char[] ca = enc.toCharArray();
		int cal = ca.length;
		for( int i = 0; i < cal; i++) {
			int k = i%5;
			char c = ca[i];
			switch (k) {
			case 0: c ^= 0x05;break;
			case 1: c ^= 0x17;break;
			case 2: c ^= 0x0b;break;
			case 3: c ^= 0x0f;break;
			default: c ^= 0x5f;break;
			}
			ca[i] = c;
		}
		return new String(ca);
	}
}
