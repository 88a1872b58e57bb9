/*
 * Looks up display strings in a resource bundle whose name is run through decode before loading,
 * and returns a marked form of the key instead of throwing when a key is absent.
 */
package wobs.tcomponent;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Component wob messages
 * 
 *
 */
public class Messages
{

	private static final String BUNDLE_NAME = "";

	/**
	 * The bundle loads once, during class initialisation; if it cannot be found, getBundle throws
	 * and the class fails to initialise.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(decode(BUNDLE_NAME));

	private Messages()
	{
	}

	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing key comes back wrapped in exclamation marks, so "title" yields "!title!".
			return '!' + key + '!';
		}
	}

	// XOR-decodes an obfuscated string with a repeating five-value key
	private static String decode(String str)
	{
		char[] array = str.toCharArray();
		int length = array.length;
		for (int i = 0; i < length; i++)
		{
			array[i] = (char) (array[i] ^ ((i % 5 == 0) ? 26 : ((i % 5 == 1) ? 123 : ((i % 5 == 2) ? 6 : ((i % 5 == 3) ? 104 : 98)))));
		}
		return new String(array);
	}
}
