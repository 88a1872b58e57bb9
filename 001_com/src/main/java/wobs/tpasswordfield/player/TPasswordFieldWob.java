/*
 * Player-side password field. On init it registers itself with a thinlet method binding on the
 * component. It reports the field's current string as its only submit value, and handlePerform
 * passes performed text to sendText with 2.
 */
package wobs.tpasswordfield.player;

import wflet.ComponentInterface;

import wobs.tcomponent.player.TComponentWob;

public class TPasswordFieldWob extends TComponentWob implements
		ComponentInterface {
    
	public TPasswordFieldWob() {
	}
    
	public void init() {
		super.init();
		thinlet.setMethod(component, getString(""),
				getString(""), this, this);
	}
    
	public String[] getSubmitValues() {
		// Always a one-element array holding the component's current string, read when the method
		// is called.
		String[] result = new String[] { thinlet.getString(component, getString("")) };
		return result;
	}
    
	public void handlePerform(String value) {
		sendText(value, 2);
	}
	
	/**
	 * XORs each character with one of five constants chosen by index mod 5, so running the result
	 * through again gives back the input.
	 */
	static private String getString(String s) {
		char [] chars = s.toCharArray();
		for (int i = 0, len = chars.length; i < len; i++) {
			switch (i % 5) {
			case 0: chars[i] ^= 10; break;
			case 1: chars[i] ^= 37; break;
			case 2: chars[i] ^= 100; break;
			case 3: chars[i] ^= 105; break;
			default: chars[i] ^= 5; break;
			}
		}
		return new String(chars);
	}
}
