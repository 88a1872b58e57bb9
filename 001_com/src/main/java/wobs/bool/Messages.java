/*
 * Looks up localized strings for the boolean package from a resource bundle loaded at class
 * initialization. When a key is absent it returns the key between exclamation marks.
 */
package wobs.bool;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "";

	/**
	 * If the bundle is missing, getBundle throws during static initialization and the class cannot
	 * be used.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(decode(""));

	private Messages ()
	{		
	}

	public static String getString(String key)
	{
		try {
	
			return RESOURCE_BUNDLE.getString (key);
			
		} catch (MissingResourceException e) {
			// A missing key "x" returns "!x!" instead of throwing.
			return '!' + key + '!';
		}
	}

	// reverses the XOR masking applied to string literals
	private static String decode(String s)
	{
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {

			int key;
			// The key for each character is chosen by its position modulo five.
			switch (i % 5) {
			case 0:
				key = 41;
				break;
			case 1:
				key = 20;
				break;
			case 2:
				key = 2;
				break;
			case 3:
				key = 122;
				break;
			default:
				key = 43;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
