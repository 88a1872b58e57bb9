/*
 * Serves localized strings from a resource bundle loaded once when the class initializes. A lookup
 * that finds no entry returns the key wrapped in exclamation marks.
 */
package wobs.text;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = ""; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = 
		ResourceBundle.getBundle(decodeString(""));

	private Messages() {
	}
	
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// For a key "title" with no entry, this returns "!title!" instead of throwing.
			return '!' + key + '!';
		}
	}
	
	// Decodes an XOR-obfuscated string constant.
	private static String decodeString(String input) {
		char[] b = input.toCharArray();
		final int l = b.length;
		// The keys repeat every five characters, so index 7 is XORed with the third key, 46.
		for (int i=0; i<l; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 116; break;
				case 1: key = 116; break;
				case 2: key = 46; break;
				case 3: key = 65; break;
				default: key = 40; break;
			}
			b[i] = (char)(b[i] ^ key);
		}
		return new String(b);
	}
}
