/*
 * Supplies the panel's localized texts from a ResourceBundle that is loaded once, when the class
 * initializes, under a name produced by decode.
 */
package wobs.colorarray;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = ""; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(decode(""));

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key does not throw: key "x" gives "!x!".
			return '!' + key + '!';
		}
	}


	private static String decode(String param) {
		char[] paramArray = param.toCharArray();
		for (int i = 0, len = paramArray.length; i < len; i++)
			paramArray[i] ^= i % 5 == 0 ? 94 : i % 5 == 1 ? 125
					: i % 5 == 2 ? 48 : i % 5 == 3 ? 12 : 20;

		return new String(paramArray);
	}
	
	
}
