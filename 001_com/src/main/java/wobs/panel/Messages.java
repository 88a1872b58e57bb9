/*
 * Serves localized panel text from a resource bundle that is loaded once, at class initialization,
 * under a name passed through decryptString. A missing key comes back wrapped in exclamation
 * marks, so key "x" yields "!x!".
 */
package wobs.panel;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = ""; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(decryptString(""));

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	private static String decryptString(String s) {
		char[] arr = s.toCharArray();
		for (int i = 0, l = arr.length; i < l; ++i) {
			char c = arr[i];
			int index;
			// Each char is XORed with one of five values chosen by its index mod 5, so running the
			// result through a second time gives back the input.
			switch (i % 5) {
			case 0:
				index = 48;
				break;
			case 1:
				index = 44;
				break;
			case 2:
				index = 104;
				break;
			case 3:
				index = 33;
				break;
			default:
				index = 93;
				break;
			}
			arr[i] = (char) (c ^ index);
		}
		return new String(arr);
	}
}
