/*
 * A plain text document that accepts an insert or a removal only when the resulting text still
 * parses with the given Format. Otherwise it beeps and leaves the text as it was.
 */
package wobs.numberarray;

import java.awt.Toolkit;
import java.text.Format;
import java.text.ParseException;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class MyFormattedDocument extends PlainDocument {
	private Format format;

	public MyFormattedDocument(Format format) {
		this.format = format;
	}

	public Format getFormat() {
		return format;
	}

	public void insertString(int offs,
			String text,
			AttributeSet attribute)
	throws BadLocationException {

		String oldString = getText(0,getLength());
		// Builds the text the insert would produce; for example, inserting "5" at offset 1 into
		// "12" gives "152".
		String newString = oldString.substring(0,offs) +
		text +
		oldString.substring(offs,oldString.length());
		try {
			format.parseObject(newString);
			super.insertString( offs, text, attribute );
		} catch (ParseException e) {
			Toolkit.getDefaultToolkit().beep();
		}
	}

	public void remove(int offs, int len)
	throws BadLocationException {

		String oldString = getText(0,getLength());
		String newString = oldString.substring(0,offs) +
		oldString.substring(offs+len,oldString.length());
		try {
			// An empty result is allowed without parsing, so the field can be cleared.
			if (newString.length()!=0)
				format.parseObject(newString);
			super.remove(offs, len);
		} catch (ParseException e) {
			Toolkit.getDefaultToolkit().beep();
		}
	}
}
