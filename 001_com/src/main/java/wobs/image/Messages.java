package wobs.image;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up localized strings in a resource bundle whose name is stored
 * XOR-encoded.
 */
public class Messages {
	private Messages() {
	}

	private static final String BUNDLE_NAME = "";
	private static final ResourceBundle RESOURCE_BUNDLE =
			  ResourceBundle.getBundle(decrypt(BUNDLE_NAME));

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	/*
	 * Simple XOR method to decode strings
	 */
	private static String decrypt(String originalWord) {
		char[] word = originalWord.toCharArray();
		for (int i = 0, n = word.length; i < n; i++) {
			char ch = word[i];
			switch (i % 5) {
			case 0:
				ch ^= 'E';
				break;
			case 1:
				ch ^= '~';
				break;
			case 2:
				ch ^= 'A';
				break;
			case 3:
				ch ^= '9';
				break;
			default:
				ch ^= 'D';
				break;
			}
			word[i] = ch;
		}
		return new String(word);
	}
}
