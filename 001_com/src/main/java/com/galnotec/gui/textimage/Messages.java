/*
 * Looks up text for this package in a ResourceBundle that is loaded once, when the class is
 * initialised. If the bundle cannot be found, that first use fails with an initialisation error.
 */
package com.galnotec.gui.textimage;

import com.galnotec.utils.WFUtils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "";
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(Messages.decodeString(""));

	/**
	 * The private constructor and static members mean the class is used only through getString,
	 * never as an instance.
	 */
	private Messages() {
	}

	public static String getString(String key) {
		// In debug mode a fixed suffix is appended to every found entry. A missing key does not
		// throw; it comes back between exclamation marks, so "title" becomes "!title!".
		try {
			if (WFUtils.isDebugMode())
				return RESOURCE_BUNDLE.getString(key)
						+ Messages.decodeString("");
			else
				return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	/* Decodes an obfuscated string literal. */
	private static String decodeString(String msg) {
		final char[] lockCHARS = msg.toCharArray();
		final int CHARS_LENGTH = lockCHARS.length;
		for (int i = 0; i < CHARS_LENGTH; i++) {
			switch (i % 5) {
			case 0: {
				lockCHARS[i] ^= '\034';
				break;
			}
			case 1: {
				lockCHARS[i] ^= '{';
				break;
			}
			case 2: {
				lockCHARS[i] ^= 'c';
				break;
			}
			case 3: {
				lockCHARS[i] ^= '5';
				break;
			}
			default: {
				lockCHARS[i] ^= 'Y';
				break;
			}
			}
		}
		return new String(lockCHARS);
	}
}
