/*
 * Loads one resource bundle when the class initializes and looks up localized strings in it. The
 * bundle name goes through decrypt first. If the bundle cannot be found, getBundle throws and
 * class initialization fails.
 */
package wobs.sequencer;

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
            // A missing key returns the key between exclamation marks instead of throwing, e.g.
            // key pause becomes !pause!.
            return '!' + key + '!';
        }
    }

    /**
     * XORs each character with one of five fixed values, chosen by the index modulo 5; the result
     * has the same length as the input.
     */
    private static String decrypt(String txt) {
        char[] c = txt.toCharArray();
        for (int i = 0, n = c.length; i < n; i++)
            c[i] = (char) (c[i] ^ (i % 5 == 0 ? 85 : i % 5 == 1 ? 87 : i % 5 == 2 ? 101 : i % 5 == 3 ? 62 : 104));
        return new String(c);
    }
}
