/*
 * Looks up localized text for the sound component from a resource bundle whose name decodeString
 * produces at class load. getString returns the key wrapped in exclamation marks, such as !k!,
 * when the bundle has no entry for it.
 */
package wobs.sound;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = ""; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle(decodeString("")); //$NON-NLS-1$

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
     * XORs each char with one of five constants chosen by its index modulo 5.
     */
    private static String decodeString(String str) {
    	
    	char data[] = str.toCharArray();
    	int mul=data.length;
    	for (int i = 0; i<mul; i++) {
    		int t = i%5;
    		int a1 = 0x3e;
    		if (t == 1)
    			a1 = 0x28;
    		 else
    		if (t == 2)
    			a1 = 0x1f;
    		 else
    		if (t == 3)
    			a1 = 0x4e;
    		 else
    		if (t > 3)
    			a1 = 0x49;
    		data[i] ^= a1;
    	}
    	return new String(data);
    }
}
