/*
 * Resolves localized labels for the hidden-value editor from a resource bundle that is loaded
 * once, at class initialisation, under a name produced by decode.
 */
package wobs.thiddenvalue;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(decode(""));

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// An unknown key yields the key between exclamation marks instead of throwing, so
			// missing entries stay visible.
			return '!' + key + '!';
		}
	}
	
	/*
	* Reverses the XOR obfuscation of a string literal
	*/
	private static String decode(String crypted) {
		char decrypted[] = crypted.toCharArray();
		int len = crypted.length();
		int c;
		for (int i = 0; i < len; i++) {
			// The five-step key cycles by position; index 9 gives 9 % 5 = 4 and is XORed with 94.
			c = i % 5;
			switch (c) {
				case 1:
					c = 74;
					break;
				case 2:
					c = 12;
					break;
				case 3:
					c = 24;
					break;
				case 4:
					c = 94;
					break;
				case 0:
					c = 49;
					break;
			}
			decrypted[i] = (char) (decrypted[i] ^ c);
		}
		return new String(decrypted);
	}
}
