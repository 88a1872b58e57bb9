package com.galnotec.utils;

import java.security.SecureRandom;

/**
 * Stand-in for the maker's derivation of an add-on licence's registration key from the serial prefix
 * and the licence key of the add-on package. The derivation is the maker's and is not here, so this
 * stand-in always refuses: each call answers a fresh random key that no typed key matches.
 */
public class LicenseKeys {

	private static final SecureRandom random = new SecureRandom();

	private LicenseKeys() {
	}

	public static String deriveKey(String serialPrefix, String licenseKey) {
		return Long.toString(random.nextLong(), 36) + Long.toString(random.nextLong(), 36);
	}
}
