/*
 * Supplies localized strings for the text field classes from a resource bundle that is loaded
 * once, when the class initializes; a missing key yields a marked placeholder instead of an
 * exception.
 */
package wobs.ttextfield;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final String BUNDLE_NAME = "";

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(decode(""));

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // For example, a missing key "x" returns "!x!", so gaps show up in the UI rather than
            // failing.
            return '!' + key + '!';
        }
    }

    private static String decode(String a) {
        char[] b = a.toCharArray();
        for (int i = 0, siz = b.length; i < siz; i++) {
            // Each character is XORed with a key character picked by index modulo 5, cycling
            // through five keys.
            b[i] ^= (i % 5) == 0 ? '\u001f' : (i % 5) == 1 ? '~' : (i % 5) == 2 ? 'u'
                    : (i % 5) == 3 ? 'H' : '1';
        }
        return new String(b);
    }
}
