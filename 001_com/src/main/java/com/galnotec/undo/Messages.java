/*
 * Resolves display text for the undo classes from a resource bundle that is loaded once, when the
 * class initializes; every other class here fetches its labels through getString.
 */
package com.galnotec.undo;

import com.galnotec.utils.WFUtils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "";

	private static final ResourceBundle RESOURCE_BUNDLE;

	static {
		// A failed bundle lookup here throws during static initialization, so every later use of
		// Messages would fail as well.
		RESOURCE_BUNDLE = ResourceBundle.getBundle(decryptString(
				BUNDLE_NAME));

	}

	private Messages() {
	}

	public static String getString(String key) {
		try {
			String s = RESOURCE_BUNDLE.getString(key);
			if (WFUtils.isDebugMode()) {
				s += decryptString("");
			}
			return s;
		} catch (MissingResourceException e) {
			// A missing key such as foo comes back as !foo!, so the gap shows in the UI instead of
			// throwing.
			return '!' + key + '!';
		}
	}

	private static String decryptString(String s) {
		char[] data = s.toCharArray();
		int key;
		for (int i = 0, ii = data.length; i < ii; i++) {
		switch(i % 5) {
			case 0: key = 79; break;
			case 1: key = 87; break;
			case 2: key = 61; break;
			case 3: key = 30; break;
			default: key = 16; break;
		}
		data[i] ^= key;
		}
		return new String(data);
	}
}
