/*
 * Looks up localized strings in a resource bundle that is loaded once, when the class is
 * initialized.
 */
package wobs.tbutton;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = ""; //$NON-NLS-1$

	/**
	 * If getBundle cannot find the bundle, it throws MissingResourceException, and class
	 * initialization fails.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(decodeString("")); //$NON-NLS-1$

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key between exclamation marks, so "title" gives "!title!".
			return '!' + key + '!';
		}
	}

    // XOR-decodes an obfuscated string literal
    private static String decodeString(String param) {
        char[] decodeno = param.toCharArray();
        int decodemax = decodeno.length;
        for (int decodei = 0; decodei < decodemax; decodei++) {
            decodeno[decodei] = (char) (decodeno[decodei] ^ (int)("T\r\u0019\u0014\u0015".charAt(decodei % 5)));
        }
        return new String(decodeno);
    }
}
