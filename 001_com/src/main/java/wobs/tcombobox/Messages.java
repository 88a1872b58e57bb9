/*
 * Looks up localized strings for the combo box editor from a single resource bundle, loaded once
 * when the class initializes.
 */
package wobs.tcombobox;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = ""; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = 
    	ResourceBundle.getBundle(decode(BUNDLE_NAME));
    
	/**
	 * XORs each character with one of five constants chosen by its position modulo 5, so applying
	 * it twice gives back the input.
	 */
	private static String decode(String string) {
		
		char [] chars = string.toCharArray();
		int length = chars.length;
		
		for (int i=0;i<length;i++) {
			
			char c = chars[i];
			int hash;
			
			switch (i%5) {
			case 0:hash = 0x02;break;
			case 1:hash = 0x42;break;
			case 2:hash = 0x6f;break;
			case 3:hash = 0x6a;break;
			default:hash = 0x24;
			}
			
			chars[i]=(char)(c ^ hash);
		}
		
		return new String(chars);
	}

	private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key comes back marked instead of throwing, e.g. key abc gives !abc!.
            return '!' + key + '!';
        }
    }
}
