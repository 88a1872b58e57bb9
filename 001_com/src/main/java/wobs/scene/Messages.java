/*
 * Looks up localized text by key in a resource bundle loaded once at class initialization; a key
 * the bundle lacks comes back wrapped in exclamation marks.
 */
package wobs.scene;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	
	private static String decode(String c) { char[] data = c.toCharArray(); int i = 0; for(char d : data) { data[i] = (char) (d ^ KEY[(i++) % KEY.length]); } return new String(data); }
	
	/**
	 * Must stay declared above RESOURCE_BUNDLE, because that initializer calls decode, which reads
	 * KEY.
	 */
	private static final  int[] KEY = { 101, 5, 36, 90, 10 };
	
	
	private static final String BUNDLE_NAME = "";
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(decode(BUNDLE_NAME));
	private Messages() {
	}
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// Here a missing key "x" returns "!x!".
			return '!' + key + '!';
		}
	}
}
