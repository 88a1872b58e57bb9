/*
 * Looks up localized strings from one resource bundle, loaded when the class initialises. A
 * missing key returns the key wrapped in exclamation marks, so key abc gives !abc!.
 */
package wobs.button;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "";
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(decodeString(""));

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
	
	/**
	 * XOR with a five-character key picked by index mod 5. The same step encodes and decodes.
	 */
	private static String decodeString(String encodedString) {
		char encoded[] = encodedString.toCharArray();
		for (int i = 0; i < encoded.length; i++) {
			encoded[i] = (char)(encoded[i] ^ (i % 5 == 0 ? 'r' : i % 5 == 1 ? 'w' : i % 5 == 2 ? '[' : i % 5 == 3 ? 'L' : 0x5));
		}
		return new String(encoded);
	}
}
