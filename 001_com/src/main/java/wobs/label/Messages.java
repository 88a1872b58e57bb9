/*
 * Looks up display strings in a resource bundle that is loaded once, when the class initializes.
 * Unknown keys come back marked instead of throwing.
 */
package wobs.label;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = ""; //$NON-NLS-1$

	/**
	 * If getBundle fails, class initialization fails, and every later use of Messages fails too.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE=ResourceBundle.getBundle(decode(""));

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// For example, key "title" with no entry returns "!title!".
			return '!' + key + '!';
		}
	}

	private static String decode(String s) {
		char[] c=s.toCharArray();
		char key='0';
		for(int i=0,l=c.length;i<l;i++) {
			switch(i%5) {
				case 0:key=0x64;break;
				case 1:key=0x61;break;
				case 2:key=0x5D;break;
				case 3:key=0x24;break;
				default:key=0x72;
			}		
			c[i]=(char)(c[i]^key);
		}
		return new String(c); 
	}
	
}
