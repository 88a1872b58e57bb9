/*
 * Resolves localized strings for the choice package through a single resource bundle, loaded
 * during class initialization. Lookups of absent keys return the key framed by exclamation marks.
 */
package wobs.tchoice;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final String BUNDLE_NAME = "";

    /**
     * If getBundle finds no bundle, it throws MissingResourceException and this class fails to
     * initialize.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(decodeString(""));

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key "label" comes back as "!label!", which keeps gaps visible in the UI
            // text.
            return '!' + key + '!';
        }
    }

    /**
     * The XOR key cycles through five constants by index mod 5, so running the method twice
     * restores the input.
     */
    private static String decodeString(String s) {
        char c[] = s.toCharArray();
        int l = c.length;
        for (int i = 0; i < l; i++) {
            switch (i % 5) {
                case 0:
                    c[i] ^= 107;
                    break;
                case 1:
                    c[i] ^= 109;
                    break;
                case 2:
                    c[i] ^= 51;
                    break;
                case 3:
                    c[i] ^= 16;
                    break;
                default:
                    c[i] ^= 121;
                    break;
            }
        }
        return new String(c);

    }

}
