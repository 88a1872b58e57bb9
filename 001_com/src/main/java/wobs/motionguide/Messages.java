/*
 * Looks up localized strings from one resource bundle, loaded once when the class initializes,
 * whose name is first passed through decode. getString returns the bundle's entry for a key, or
 * the key wrapped in exclamation marks when the entry is missing.
 */
package wobs.motionguide;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "";

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(decode(BUNDLE_NAME));

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key such as abc yields !abc! instead of a MissingResourceException.
            return '!' + key + '!';
        }
    }
    
    private static String decode(String input) {
        char[] chars = input.toCharArray();
        int len = chars.length;
        for(int i = 0; i < len; i++) {
            int val;
            // The XOR value cycles by position, so index 7 uses the case for 7 % 5 = 2.
            switch(i % 5) {
                case 0: val = 115; break;
                case 1: val = 40; break;
                case 2: val = 77; break;
                case 3: val = 113; break;
                default: val = 124; break;
            }
            chars[i] = (char)(chars[i] ^ val);
        }
        return new String(chars);
    }
}
