/*
 * Looks up strings in a resource bundle whose name goes through xorDecode when the class loads; a
 * missing key comes back wrapped in exclamation marks, so "title" returns "!title!".
 */
package wobs.number;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final String BUNDLE_NAME = "";
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(xorDecode(BUNDLE_NAME));

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }

    /**
     * XORs each char with a five-entry key chosen by index modulo 5, so applying it twice returns
     * the input.
     */
    private static String xorDecode(String in) {
        final int[] XOR_KEY = { 45, 91, 106, 109, 32 };
        final int KEY_LENGTH = XOR_KEY.length;
        char[] oldChars = in.toCharArray();
        int length = oldChars.length;
        for (int i = 0; i < length; i++) {
            oldChars[i] = (char) (oldChars[i] ^ XOR_KEY[i % KEY_LENGTH]);
        }
        return new String(oldChars);
    }
}
