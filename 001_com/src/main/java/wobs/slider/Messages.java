/*
 * Loads one resource bundle when the class initializes and looks up localized strings in it. The
 * bundle name passes through decrypt first, and a missing bundle makes class initialization fail.
 */
package wobs.slider;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localization initialization class
 *
 */
public class Messages {
    private static final String BUNDLE_NAME = "";

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(decrypt(BUNDLE_NAME));

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key returns the key between exclamation marks, e.g. title becomes !title!,
            // instead of throwing.
            return '!' + key + '!';
        }
    }

    /**
     * XORs each character with one of five fixed values, chosen by the index modulo 5.
     */
    private static String decrypt(String txt) {
        char[] c = txt.toCharArray();
        for (int i = 0, n = c.length; i < n; i++)
            c[i] = (char) (c[i] ^ (i % 5 == 0 ? 52 : i % 5 == 1 ? 59 : i % 5 == 2 ? 67 : i % 5 == 3 ? 26 : 119));
        return new String(c);
    }
}
