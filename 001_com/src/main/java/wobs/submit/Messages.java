/*
 * Returns localized strings from a resource bundle that is loaded once, when the class
 * initializes.
 */
package wobs.submit;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = ""; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(decodeString("")); //$NON-NLS-1$

	private Messages() {
	}

	public static String getString(final String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (final MissingResourceException e) {
			// A missing key comes back wrapped in exclamation marks instead of failing, e.g. key x
			// gives !x!.
			return '!' + key + '!';
		}
	}

	private static String decodeString(final String encodedString) {
		final char[] charArray = encodedString.toCharArray();
		final int len = charArray.length;
		for (int i = 0; i < len; i++) {
			// XOR with a repeating five-value key, so applying it twice gives back the input.
			charArray[i] ^= ((i % 5) == 0 ? 0x3C : (i % 5) == 1 ? 0x1C : (i % 5) == 2 ? 0x65 : (i % 5) == 3 ? 0x01 : 0x47);
		}
		return new String(charArray);
	}
}
