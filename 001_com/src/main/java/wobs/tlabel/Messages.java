/*
 * Looks up display strings for label properties in a resource bundle that is loaded once, and
 * turns a missing key into a visible marker.
 */
package wobs.tlabel;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = ""; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(convertChars(BUNDLE_NAME));

	private Messages() {
	}

	public static String getString(String key) {
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch(MissingResourceException e)
		{
			// A missing key comes back as the key between two '!' signs, so the gap shows on
			// screen.
			return '!'+key+'!';
		}
	}
	
	private static String convertChars(String str)
	{
		char[] chars = str.toCharArray();
		// Each char is XORed with one of five values picked by position mod 5, so running the
		// result through again returns the input.
		for(int i = 0, len = chars.length; i < len; i++)
		{
			chars[i] ^=  ((i%5)==0?53:(i%5)==1?30:(i%5)==2?83:(i%5)==3?47:86);			
		}
		return new String(chars);
	}
	
}
