/*
 * Looks up strings in a resource bundle that is loaded once, when the class is initialised, under
 * a name produced by decodeText.
 */
package wobs.textwindow;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "";
	
	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(decodeText(""));
	
	private Messages() {
	}
	
	/**
	 * Returns the bundle entry for the key, or the key wrapped in exclamation marks when no entry
	 * exists, so a missing entry shows in the output instead of throwing.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	/**
	 * XORs each character with a key selected by its index modulo 5 from five fixed values;
	 * running it again restores the input.
	 */
	private static String decodeText(String value) {
		char[] temp = value.toCharArray();
		int offset = temp.length;
		int key = 0;
		int forfix = 0;
		for (int i = 0; i < offset; i++) {
			forfix = i;
			switch (i % 5) {
				case 0:
					key = 5;
					break;
				case 1:
					key = 96;
					break;
				case 2:
					key = 75;
					break;
				case 3:
					key = 92;
					break;
				default:
					key = 9;
					break;
			}
			temp[forfix] ^= key;
		}
		return new String(temp);
	}
}
