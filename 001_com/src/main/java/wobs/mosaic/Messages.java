/*
 * Looks up localized strings in a resource bundle that is loaded once at class initialization, and
 * returns the key wrapped in exclamation marks when the key is absent.
 */
package wobs.mosaic;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "";
    private Messages() { }
        
    private static final ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle(xorTransform(BUNDLE_NAME));

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }

	/**
	 * XORs each character with one of five key characters, chosen by index mod 5; applying it
	 * twice restores the input.
	 */
	private static String xorTransform(String str) {	
		char[] chstr = str.toCharArray();
		for(int i=0, n=chstr.length; i<n; i++) {
			switch(i % 5) {
				case 0: chstr[i] ^= '%'; break;
				case 1: chstr[i] ^= 'u'; break;
				case 2: chstr[i] ^= 'p'; break;
				case 3: chstr[i] ^= '<'; break;
				default: chstr[i] ^= '@'; break;
			}
		}
		return new String(chstr);
	}    
}
