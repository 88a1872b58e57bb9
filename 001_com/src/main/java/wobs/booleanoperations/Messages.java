/*
 * Looks up localized strings for this package from a resource bundle loaded once at class
 * initialization. A missing key gives back the key wrapped in exclamation marks instead of
 * throwing.
 */
package wobs.booleanoperations;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = ""; //$NON-NLS-1$

	/**
	 * getBundle throws MissingResourceException when no bundle is found, and that fails class
	 * initialization.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(decode("")); //$NON-NLS-1$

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
	 * Uses the same index-keyed XOR scheme as the properties class, but with different constants.
	 */
	private static String decode(final String s)  {
	    final char[] chars = s.toCharArray();
	    final int l = chars.length;
	    for(int i = 0; i < l; i++)
	        switch(i % 5){
	    case 0: chars[i] ^= '4'; break;
	    case 1: chars[i] ^= 17; break;
	    case 2: chars[i] ^= 119 ; break;
	    case 3: chars[i] ^= 65;; break;
	    default: chars[i] ^= 20;;
	        }
	    return new String(chars);
	}
}
