/*
 * Looks up user-facing text by key in a resource bundle loaded once when the class initializes. A
 * missing key comes back wrapped in exclamation marks (key title gives !title!), so the gap shows
 * on screen instead of throwing.
 */
package com.galnotec.launcher;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = ""; //$NON-NLS-1$

	/**
	 * If the bundle cannot be found, getBundle throws during class initialization, and every later
	 * use of Messages fails.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(decodeText("")); //$NON-NLS-1$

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
	 * XORs each char with one of five fixed keys chosen by its index modulo 5, keeping the length
	 * unchanged.
	 */
	private static String decodeText(String in) {
		char out[] = in.toCharArray();
		int length = out.length;
		for (int i = 0; i < length; i++) {
			char xchar = out[i];
			switch (i % 5) {
				case 0 :
					xchar ^= 'm';
					break;
				case 1 :
					xchar ^= '\022';
					break;
				case 2 :
					xchar ^= '=';
					break;
				case 3 :
					xchar ^= '@';
					break;
				case 4 :
					xchar ^= '\006';
					break;
			}
			out[i] = xchar;
		}
		return new String(out);
	}
}
