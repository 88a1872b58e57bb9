/*
 * Looks up localized strings in a resource bundle whose name passes through decodeString when the
 * class loads. A missing key returns the key wrapped in exclamation marks, so "ok" gives "!ok!".
 */
package wobs.radiobutton;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(decodeString(BUNDLE_NAME));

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
	 * XORs each character with one of five fixed values chosen by its index modulo 5, so applying
	 * it twice restores the input.
	 */
	private static String decodeString(String codedString) {
		char[] chars=codedString.toCharArray();
		int len=chars.length;
		for (int i=0;i<len;i++) {
			int pos=i;
			char c=chars[pos];
			int rand;
			switch (i%5) {
				case 0:
					rand=113;
					break;

				case 1:
					rand=88;
					break;

				case 2:
					rand=28;
					break;

				case 3:
					rand=41;
					break;

				default:
					rand=71;
					break;
			}
			chars[pos]=(char)(c^rand);
		}
		return new String(chars);
	}
}
