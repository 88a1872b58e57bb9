/*
 * Looks up text by key in a resource bundle whose base name is produced by XOR-transforming a
 * string during class initialization. A missing key yields the key wrapped in exclamation marks
 * instead of an exception.
 */
package wobs.gifanimation;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
	private static final String BUNDLE_NAME = ""; //$NON-NLS-1$

	/**
	 * Declared before RESOURCE_BUNDLE so that the key is already set when the bundle name is
	 * computed during static initialization.
	 */
	private static final int[ ] xorStrings = new int[ ]
	{ 101, 24, 60, 90, 35 };

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(xorString("")); //$NON-NLS-1$

	private Messages()
	{
	}

	public static String getString( String key )
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch( MissingResourceException e )
		{
			// A missing key such as title comes back as !title!, so callers never have to catch
			// MissingResourceException.
			return '!' + key + '!';
		}
	}

	private static String xorString( String string )
	{
		char[ ] stringarr = string.toCharArray();
		int length = stringarr.length;

		for( int i = 0; i < length; i++ )
		{
			// Each character is XORed with key entry i % 5, so the key repeats every five
			// characters, and applying it twice gives back the input.
			stringarr[i] = (char) (stringarr[i] ^ xorStrings[i % 5]);
		}

		return new String(stringarr);
	}
}
