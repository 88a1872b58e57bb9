/*
 * Holds the message bundle for the timeline code and looks up strings by key, returning the key
 * wrapped in '!' when the bundle has no entry for it.
 */
package wobs.timeline;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = xorDecode(""); //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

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
	 * XORs each character with a repeating five-character key, so applying it twice returns the
	 * input unchanged.
	 */
	private static String xorDecode(String source)
	{
		char[] key = { 11, 'x', 'j', '0', '3' };

		char[] result = source.toCharArray();
		for (int i = 0, length = result.length; i < length; i++)
		{
			result[i] ^= key[i % key.length];
		}

		return new String(result);
	}
}
