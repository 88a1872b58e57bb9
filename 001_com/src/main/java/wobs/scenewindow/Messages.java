/*
 * Looks up localized strings for the scene window package from a resource bundle that is loaded
 * once, when the class initializes, and turns each lookup miss into a visible marker instead of an
 * exception.
 */
package wobs.scenewindow;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "";
	/**
	 * The bundle name passes through decrypt before lookup; if getBundle throws here, class
	 * initialization fails and every later call to getString fails with it.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(decrypt(BUNDLE_NAME));

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back wrapped in exclamation marks, e.g. "title" becomes
			// "!title!", so the gap stays visible and the caller never sees an exception.
			return '!' + key + '!';
		}
	}

	private static String decrypt(String message) {
		char[] passbytes = message.toCharArray();
		// Each char is XORed with one of five fixed values chosen by its index modulo 5, so the
		// pattern repeats every five chars, and applying it twice returns the input.
		for (int i = 0, n = passbytes.length; i < n; i++)
			passbytes[i] = (char) (passbytes[i] ^ (i % 5 == 0 ? 5 : i % 5 == 1 ? 75 : i % 5 == 2 ? 101 : i % 5 == 3 ? 99 : 7));
		return new String(passbytes);
	}

}
