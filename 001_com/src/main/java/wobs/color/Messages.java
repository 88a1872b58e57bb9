package wobs.color;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Class to retrieve localized strings from this package's resource bundle.
 */

public class Messages {
	
	// bundle search path	
	private static final String BUNDLE_NAME = decryptString("");
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	
	/* private constructor to disallow new instances */
	private Messages() {
	}

	/**
	 * Access the String with the given key.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
	
//	 XOR cipher to obfuscate strings
	private static String decryptString(String encrypted) {
		
		char[] data = encrypted.toCharArray();
		
		final char[] keys = { 34, 99, 23, 38, 26 };
				
		for(int i=0, n=data.length; i < n; i++) {
			data[i] ^= keys[i % keys.length];
		}
		
		return new String(data);
	}
}
