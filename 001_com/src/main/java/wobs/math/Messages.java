/*
 * Loads one resource bundle when the class is first used and returns display strings from it by
 * key.
 */
package wobs.math;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = ""; //$NON-NLS-1$

	/**
	 * getBundle runs in the static initializer. If it throws MissingResourceException, class
	 * initialization fails and later calls to getString fail as well.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(decode(""));

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key between exclamation marks, so "title" becomes
			// "!title!". The gap then shows on screen instead of throwing.
			return '!' + key + '!';
		}
	}

	// Decodes an obfuscated string literal.
	private static String decode(String s) {
		// Same XOR scheme as the panel's decode, with a different five-value key cycle.
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 75;
				break;
			case 1:
				key = 70;
				break;
			case 2:
				key = 16;
				break;
			case 3:
				key = 8;
				break;
			default:
				key = 68;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
