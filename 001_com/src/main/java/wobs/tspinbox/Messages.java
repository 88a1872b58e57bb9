/*
 * Looks up localized text for the spin box in a resource bundle that is loaded once, when the
 * class initializes, under a name produced by s. A key the bundle lacks is returned wrapped in
 * exclamation marks, as "!step!".
 */
package wobs.tspinbox;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(s(""));

	private Messages() {}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	private static String s(String javaString) {
		char[] chars = javaString.toCharArray();
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			char c = chars[i];
			int ix = i % 5;
			chars[i] = (char)(c ^
					(ix == 0 ? 18 :
					ix == 1 ? 17 :
					ix == 2 ? 23 :
					ix == 3 ? 75 :
					116));
		}
		return new String(chars);
	}
}
