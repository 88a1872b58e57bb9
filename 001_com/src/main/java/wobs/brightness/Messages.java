/*
 * Resolves localized strings for the brightness package from a resource bundle loaded at class
 * initialization. When the key is absent, it falls back to the key between exclamation marks.
 */
package wobs.brightness;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = ""; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(decode("")); //$NON-NLS-1$

	private Messages() {
	}

	public static String getString(final String s) {
		try {
			return Messages.RESOURCE_BUNDLE.getString(s);
		}
		catch (MissingResourceException ex) {
			// The capacity expression evaluates to 0 because 1 >> 1 is 0, so the builder grows as
			// needed. For key k the result is !k!.
			return new StringBuilder(1 >> 1 << 3 & ~(6 << 1)).append('!').append(s).append('!').toString();
		}
	}
	
	/**
	 * Each character is XORed with a constant chosen by its index modulo 5, and a new string is
	 * returned.
	 */
	private static String decode(final String s) 
	{
	    final char[] chars = s.toCharArray();
	    final int l = chars.length;
	    for(int i = 0; i < l; i++)
	        switch(i % 5){
	    case 0: chars[i] ^= 54; break;
	    case 1: chars[i] ^= '}'; break;
	    case 2: chars[i] ^= 10; break;
	    case 3: chars[i] ^= '5'; break;
	    default: chars[i] ^= '.';
	    }
	    return new String(chars);
	}
}
