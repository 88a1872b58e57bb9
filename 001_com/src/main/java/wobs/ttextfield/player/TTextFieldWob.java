/*
 * Player-side text field. `init` makes two event registrations on the thinlet component with this
 * object as handler, and the two handlers forward the text with codes 1 and 2. `getSubmitValues`
 * returns the field's current string.
 */
package wobs.ttextfield.player;

import wflet.ComponentInterface;

import wobs.tcomponent.player.TComponentWob;

public class TTextFieldWob extends TComponentWob implements ComponentInterface {

	public void init() {
		super.init();
		thinlet.setMethod(component, decode(""), decode(""), this, this);
		thinlet.setMethod(component, decode(""), decode(""), this, this);
	}

	public String[] getSubmitValues() {
		return new String[] { thinlet.getString(component, decode("")) };
	}

	public void handleAction(String text) {
		sendText(text, 1);
	}

	public void handlePerform(String text) {
		sendText(text, 2);
	}

	private static String decode(String a) {
		char[] b = a.toCharArray();
		for (int i = 0, s = b.length; i < s; i++) {
			// Characters are XORed with a repeating cycle of five key characters, selected by
			// index modulo 5.
			b[i] ^= (i % 5) == 0 ? '\u0013' : (i % 5) == 1 ? '\u0011' : (i % 5) == 2 ? ')'
					: (i % 5) == 3 ? '+' : 'Y';
		}
		return new String(b);
	}
}
