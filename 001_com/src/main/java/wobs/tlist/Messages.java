/*
 * Looks up localized strings for the list classes from one resource bundle. The bundle is loaded
 * once, when the class initializes, under a name produced by xorString. If that bundle cannot be
 * found, getBundle throws, and the class fails to initialize.
 */
package wobs.tlist;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "";//$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = java.util.ResourceBundle
			.getBundle(xorString(BUNDLE_NAME));

	private Messages() {
	}

	/**
	 * Returns the bundle's entry for key, or the key wrapped in exclamation marks when it is
	 * absent. So a missing "size" comes back as "!size!" instead of throwing.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

    /**
     * XORs each character with a key character chosen by its position modulo 5: positions 0 to 3
     * use the four characters of k, and position 4 uses a fixed value. Applying it twice returns
     * the input.
     */
    private static String xorString(String str) {
        String k = "1&}\37";
        char[] kc = k.toCharArray();
        char[] sc = str.toCharArray();
        for (int i = 0, ssize = str.length(); i < ssize; i++) {
            int kcRaw;
            int num = i % 5;
            switch (num) {
                case (0): {
                    kcRaw = (int) kc[num];
                    break;
                }
                case (1): {
                    kcRaw = (int) kc[num];
                    break;
                }
                case (2): {
                    kcRaw = (int) kc[num];
                    break;
                }
                case (3): {
                    kcRaw = (int) kc[num];
                    break;
                }

                default:
                    kcRaw = 1;
            }
            sc[i] = (char) (sc[i] ^ kcRaw);
        }
        return new String(sc);
    }
}
