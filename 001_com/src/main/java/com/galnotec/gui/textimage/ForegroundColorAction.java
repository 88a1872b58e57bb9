/*
 * Lets the user pick a text colour for the editor. The current character attributes seed a hex
 * colour chooser with the existing foreground. A chosen colour is applied through Swing's
 * styled-editor foreground action, and the dialog is then repainted.
 */
package com.galnotec.gui.textimage;

import com.galnotec.gui.misc.HexColorChooser;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledEditorKit;

class ForegroundColorAction extends AbstractAction {

	final TextImageDialog editor;

	public ForegroundColorAction(TextImageDialog editor) {
		super(Messages.getString(decode("")));//$NON-NLS-1$
		this.editor = editor;

	}

	public void actionPerformed(ActionEvent e) {

		AttributeSet attr = editor.editor.getCharacterAttributes();
		new SimpleAttributeSet(attr);

		HexColorChooser.showDialog(editor, editor.document
				.getForeground(attr));
		// The choice is read from the chooser after showDialog returns; a null result leaves the
		// text unchanged, though the repaint below still happens.
		Color col = HexColorChooser.getSelectedColor();
		if (col != null)
			new StyledEditorKit.ForegroundAction(decode(""), col).actionPerformed(e);

		editor.repaint();

	}
	// XOR-decodes an obfuscated string literal
	private static String decode(String enc) {
		char[] ca = enc.toCharArray();
		int cal = ca.length;
		for( int i = 0; i < cal; i++) {
			int k = i%5;
			char c = ca[i];
			switch (k) {
			case 0: c ^= 0x74;break;
			case 1: c ^= 0x3f;break;
			case 2: c ^= 0x46;break;
			case 3: c ^= 0x77;break;
			default: c ^= 0x46;break;
			}
			ca[i] = c;
		}
		return new String(ca);
	}
}
