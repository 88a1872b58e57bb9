/*
 * Looks up localized strings for the number array package from a resource bundle loaded at class
 * initialization. A missing key is returned wrapped in exclamation marks.
 */
package wobs.numberarray;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	
	private static final String	BUNDLE_NAME	= "";
	private static final ResourceBundle	RESOURCE_BUNDLE	= ResourceBundle.getBundle(decodeString(""));
	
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
	 * Each character is XORed with a key chosen by its index modulo 5, so index 4 falls to the
	 * default key 89. Applying the method twice gives back the input.
	 */
	private static String decodeString(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0, n = chars.length; i < n; i++) {
			int key = 0;
			switch (i % 5) {
				case 0: {
					key = 91;
					break;
				}
				case 1: {
					key = 101;
					break;
				}
				case 2: {
					key = 63;
					break;
				}
				case 3: {
					key = 55;
					break;
				}
				default: {
					key = 89;
					break;
				}
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
	
}
