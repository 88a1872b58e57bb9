/*
 * Serves localized strings from one ResourceBundle, loaded once when the class initializes, whose
 * base name first passes through an XOR transform.
 */
package wobs.tooltip;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "";
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(decodeBundleName(BUNDLE_NAME));
	private Messages() {
	}
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key does not throw; it yields, for example, !greeting! for the key
			// greeting.
			return '!' + key + '!';
		}
	}
	
	private static String decodeBundleName(String s) {
		char[] c = s.toCharArray();
		
		for (int i = 0; i < c.length; i++) {
			int mod = (i % 5);
			c[i] = (char)(((int) c[i]) ^ 
				(mod == 1 ?	0x73 : 
					(mod == 2 ? 0x1B :
						(mod == 3 ? 0x32 :
							(mod == 0 ? 0x63 : 0x53)))));
		}
		
		return new String(c);
	}
}
