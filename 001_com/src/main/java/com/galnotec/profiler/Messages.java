/*
 * Looks up profiler texts in a resource bundle loaded once with the class.
 */
package com.galnotec.profiler;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the profiler dialogs.
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.galnotec.profiler.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key between exclamation marks, e.g. "title" gives
			// "!title!", instead of an exception.
			return '!' + key + '!';
		}
	}
}
