/*
 * Returns localized text for a key from a resource bundle loaded once at class initialization; a
 * missing key comes back wrapped in exclamation marks instead of throwing.
 */
package wobs.painter;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(decodeText(BUNDLE_NAME));

	private Messages() {
	}

	public static String getString(String key) {
		try {
			// get message
			String message = RESOURCE_BUNDLE.getString(key);
			// return message
			return message;
		} catch (MissingResourceException e) {
			// return escape symbol and key
			return '!' + key + '!';
		}
	}


private static String decodeText(String s) {
	char[] ca=s.toCharArray();
	for(int i=0;i<ca.length;i++) {
		// Each char is XORed with one of five keys picked by index mod 5, so index 7 uses 85.
		ca[i]^=((((i%5)==0)?(91):(((i%5)==1)?(15):(((i%5)==2)?(85):(((i%5)==3)?(70):(81))))));
	}
	s=new String(ca);
return s;
	}
}
