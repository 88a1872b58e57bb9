/*
 * Looks up strings in a resource bundle that is loaded once, when the class initializes, under a
 * name produced by decrypt. A missing key gives the key wrapped in exclamation marks, so "title"
 * yields "!title!", instead of an exception.
 */
package wobs.checkbox;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(decrypt(""));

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
	 * XOR with a five-position cycling key, the same scheme as elsewhere but with its own values.
	 */
	private static String decrypt(String encText) {
		char[] strChar = encText.toCharArray();
		for (int i = 0, leni=strChar.length; i < leni; i++) {
			strChar[i] ^= (char) (i % 5) == 0 ? 92 : (char) (i % 5) == 1 ? 126 : (char) (i % 5) == 2 ? 28 : (char) (i % 5)==3 ? 17 : 27;
		}
		String result = new String(strChar);
		return result;
	}
}
