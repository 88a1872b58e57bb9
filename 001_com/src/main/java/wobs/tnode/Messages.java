/*
 * Looks up display text in a resource bundle whose base name comes from decrypt; a missing key
 * returns the key wrapped in exclamation marks instead of throwing.
 */
package wobs.tnode;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
 
	private static final String BUNDLE_NAME = ""; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(decrypt(""));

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
	 * Each character is XORed with a key that cycles every five positions (63, 115, 76, 5, 17), so
	 * position 7 uses 7 % 5 = 2 and key 76.
	 */
	private static String decrypt(String name) {
	    int length;
	    char[] toyCharArray = name.toCharArray();
	    for (int i = 0, n = toyCharArray.length; i < n; i++) {
	      length = i % 5;
	      toyCharArray[i] = (char)(toyCharArray[i] ^
	          (length == 4 ? 17 : (length == 3 ? 5 : (length == 2 ? 76 : (length == 1 ? 115 : 63)))));
	    }
	    return new String(toyCharArray);
	  }
	
}
