/*
 * Looks up text in a ResourceBundle that is loaded once, when the class initializes. If the bundle
 * cannot be loaded, getString returns every key unchanged. If only the key is missing, the key
 * comes back wrapped in exclamation marks, so title yields !title!.
 */
package com.galnotec.utils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "";
	private static ResourceBundle RESOURCE_BUNDLE;
	private static boolean BUNDLE_FOUND;
	static {
		// The first getBundle call only probes whether the bundle exists. A failure therefore
		// leaves RESOURCE_BUNDLE null and does not abort class initialization.
		boolean found = false;
		try {
			ResourceBundle.getBundle(decodeString(""));
			found = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (found) {
			RESOURCE_BUNDLE = ResourceBundle.getBundle(decodeString(""));
		} else {
			RESOURCE_BUNDLE = null;
		}
	}

	private Messages() {
	}

	public static String getString(String key) {
		if (RESOURCE_BUNDLE == null) {
			return key;
		}
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	private static String decodeString(String value) {
		char[] d = value.toCharArray();
		for (int i = 0, e = d.length; i < e; i++) {

			int k;
			switch (i % 5) {
			case 0:
				k = '\003';
				break;
			case 1:
				k = 'i';
				break;
			case 2:
				k = '>';
				break;
			case 3:
				k = '.';
				break;
			default:
				k = '#';
				break;
			}

			d[i] = (char) (d[i] ^ k);
		}
		return new String(d);
	}

}
