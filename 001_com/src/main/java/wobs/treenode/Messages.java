/*
 * Looks up localized text by key from one resource bundle, loaded once when the class initializes.
 * A key the bundle lacks is returned wrapped in exclamation marks.
 */
package wobs.treenode;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "";//$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(decodeString(""));

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key gives a visible marker instead of an exception, so the key abc returns
			// !abc!.
			return '!' + key + '!';
		}
	}
	/**
	 * Each character is XORed with one of five keys, chosen by its index mod 5, so applying the
	 * method twice restores the input.
	 */
	private static String decodeString(String input) {
		char [] converted = input.toCharArray();
		int n = converted.length;
		
		for (int i = 0; i < n; i++) {
			switch (i % 5) {
				case 0:	converted[i] = (char)(converted[i] ^ 50);
						break;
				case 1:	converted[i] = (char)(converted[i] ^ 28);
						break;
				case 2:	converted[i] = (char)(converted[i] ^ 90);
						break;
				case 3:	converted[i] = (char)(converted[i] ^ 38);
						break;
				default:	converted[i] = (char)(converted[i] ^ 53);
						break;
			}
		}
		
		return new String (converted);
	}

}
