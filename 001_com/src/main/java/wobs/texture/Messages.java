/*
 * Resolves localized strings from a resource bundle that is loaded when the class initializes. It
 * also fills message patterns with arguments.
 */
package wobs.texture;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = ""; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = 
		ResourceBundle.getBundle(decodeString(""));
	
	/**
	 * The key is used directly as the MessageFormat pattern and is not looked up in the bundle.
	 * For pattern "{0} of {1}" with arguments 2 and 5, the result is "2 of 5".
	 */
	public static String format(String key, Object[] args) {
		return MessageFormat.format(key, args);
	}
	
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// Missing entries come back as "!key!" rather than as an exception.
			return '!' + key + '!';
		}
	}
	
	// Decodes an XOR-obfuscated string constant.
	private static String decodeString(String input) {
		char[] b = input.toCharArray();
		final int l = b.length;
		for (int i=0; i<l; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 43; break;
				case 1: key = 53; break;
				case 2: key = 56; break;
				case 3: key = 124; break;
				default: key = 114; break;
			}
			b[i] = (char)(b[i] ^ key);
		}
		return new String(b);
	}
}
