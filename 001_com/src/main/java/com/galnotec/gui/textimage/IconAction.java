/*
 * Inserts a fixed icon into the editor each time it is invoked, with its menu label looked up from
 * the Messages bundle.
 */
package com.galnotec.gui.textimage;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

class IconAction extends AbstractAction {

	final TextImageDialog editor;
	
	public IconAction(TextImageDialog editor) {
		super(Messages.getString(decode("")));//$NON-NLS-1$
		this.editor = editor;		
	}
	public void actionPerformed(ActionEvent e) {
		// The icon is loaded anew on every call through the dialog's loadIcon and handed to the
		// editor component's insertIcon.
		ImageIcon icon = editor.loadIcon(decode(""));//$NON-NLS-1$
	    editor.editor.insertIcon(icon);
	}
	// XOR-decodes an obfuscated string literal
	private static String decode(String enc) {
		char[] ca = enc.toCharArray();
		int cal = ca.length;
		for( int i = 0; i < cal; i++) {
			int k = i%5;
			char c = ca[i];
			switch (k) {
			case 0: c ^= 0x6a;break;
			case 1: c ^= 0x44;break;
			case 2: c ^= 0x56;break;
			case 3: c ^= 0x1b;break;
			default: c ^= 0x3e;break;
			}
			ca[i] = c;
		}
		return new String(ca);
	}
}
