/*
 * Looks up localized texts for the movie settings in a resource bundle whose name comes from
 * decodeString; a missing key comes back wrapped in exclamation marks, "!abc!" for "abc", instead
 * of throwing.
 */
package wobs.flash;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = ""; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
    .getBundle(decodeString(""));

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
	 * Same position-based XOR as in the other classes, with its own five values.
	 */
	private static String decodeString(String decoded) {
		char[] decodedChars = decoded.toCharArray();
    for(int charIndex = 0, l = decodedChars.length; charIndex < l; charIndex++) {
        char b = decodedChars[charIndex];
        decodedChars[charIndex] = (char)(b ^ decodeByte(charIndex % 5));
    }
    return new String(decodedChars);
	}
	
	private static int decodeByte(int b) {
    switch (b) {
    case 0: return 0x14;
    case 1: return 0x12;
    case 2: return 0x63;
    case 3: return 0x67;
    default: return 0x1B;
    }
	}
}
