/*
 * Looks up strings in a resource bundle that is loaded once when the class initializes. A missing
 * key gives the key between '!' marks instead of an exception.
 */
package wobs.scene3d;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "";
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(decodeString(""));

	private Messages() {
	}

	/**
	 * The looked-up text is the MessageFormat pattern: "{0} of {1}" with {3, 5} gives "3 of 5". A
	 * missing key is formatted as "!key!".
	 */
	public static String formatKey(String key, Object[] arguments) {
		return MessageFormat.format(getString(key), arguments);
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
	
	private static String decodeString(String text) {
		char[] chars = text.toCharArray();
		int len = chars.length;
		for (int i = 0; i < len; i++) {
			int c = chars[i], grd = 0;
			switch (i % 5) {
				case 0: grd = '+'; break;
				case 1: grd = 'M'; break;
				case 2: grd = '<'; break;
				case 3: grd = '6'; break;
				default: grd = '|'; break;
			}
			chars[i] = (char)(c ^ grd);
		} return new String(chars);
	}
}
