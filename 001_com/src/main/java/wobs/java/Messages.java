package wobs.java;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "";
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(decodeString(""));
	/**
	 * Private constructor to disable instance creation.
	 */
	private Messages() {
		// private constructor to disable instantiation
	}

	/**
	 * Gets the text for the message with the given key.
	 * 
	 * @return The text for the message with the given key or
	 *		 "!<key>!" if the key does not exist.
	 */
	public static String getString(String key) {
		try {

			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}




	private static String decodeString(String encoded) {
		char[] chars = encoded.toCharArray();
		int length = chars.length;

		for(int i = 0; i < length; ++i) {
			char c = chars[i];
			char key;
			switch(i % 5) {
			case 0:
				key = 12;
				break;
			case 1:
				key = 40;
				break;
			case 2:
				key = 114;
				break;
			case 3:
				key = 25;
				break;
			default:
				key = 36;
			}

			chars[i] = (char)(c ^ key);
		}

		return new String(chars);
	}
}
