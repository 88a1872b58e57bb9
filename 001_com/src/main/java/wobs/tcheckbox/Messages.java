/*
 * Looks up localized strings for the check box package from one resource bundle, loaded when the
 * class is initialized. A key absent from the bundle comes back wrapped in exclamation marks
 * instead of raising an exception.
 */
package wobs.tcheckbox;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final String BUNDLE_NAME = "";

    /**
     * ResourceBundle.getBundle throws MissingResourceException if no bundle is found, so class
     * initialization fails before any lookup.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(decodeString(""));

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // For example, a missing key "title" returns "!title!".
            return '!' + key + '!';
        }
    }

    /**
     * Each character is XORed with one of five constants picked by its index mod 5, and a second
     * pass undoes it.
     */
    private static String decodeString(String s) {
        char c[] = s.toCharArray();
        int l = c.length;
        for (int i = 0; i < l; i++) {
            switch (i % 5) {
                case 0:
                    c[i] ^= 72;
                    break;
                case 1:
                    c[i] ^= 94;
                    break;
                case 2:
                    c[i] ^= 30;
                    break;
                case 3:
                    c[i] ^= 86;
                    break;
                default:
                    c[i] ^= 40;
                    break;
            }
        }
        return new String(c);

    }

}
