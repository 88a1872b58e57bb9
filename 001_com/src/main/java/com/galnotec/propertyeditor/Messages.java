/*
 * Looks up localized strings for the property editors in a resource bundle that is loaded once,
 * when the class is first used.
 */
package com.galnotec.propertyeditor;

import com.galnotec.utils.WFUtils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(decodeString(""));

	private Messages() {
	}

	public static String getString(String key) {
		try {
			String msg = RESOURCE_BUNDLE.getString(key);
			if (WFUtils.isDebugMode()) {
				// In debug mode a fixed suffix is appended to every found message.
				msg += decodeString("");
			}
			return msg;
		} catch (MissingResourceException e) {
			// A missing key comes back wrapped in exclamation marks, so key "abc" gives "!abc!"
			// and the gap shows in the UI instead of throwing.
			return '!' + key + '!';
		}
	}

	private static String decodeString(String s) {
		char[] chars = s.toCharArray(); int length = chars.length;
		for (int i = 0; i < length; i++)
			chars[i] ^= (i%5 == 0) ? 119 : (i%5 == 1) ? 58 : (i%5 == 2) ? 75 : (i%5 == 3) ? 13 : 70;
		return new String(chars);
	}	
}
