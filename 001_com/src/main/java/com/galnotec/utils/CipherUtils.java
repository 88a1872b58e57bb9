package com.galnotec.utils;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * Encrypts text with a secret key, for sending it in a request.
 */
public class CipherUtils {

	private CipherUtils() {
	}

	/**
	 * Encrypts the UTF-8 bytes of the text with the key's algorithm.
	 * @return the encrypted bytes, Base64-encoded
	 */
	public static String encrypt(String text, SecretKey key) throws Exception {
		Cipher cipher = Cipher.getInstance(key.getAlgorithm());
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
		return Base64.getEncoder().encodeToString(encrypted);
	}
}
