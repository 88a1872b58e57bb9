package com.galnotec.utils;

/**
 * Scrambles the text of an offline activation request into hex digits a user
 * can pass on; the answer's reading is a stand-in that always refuses.
 */
public class ScrambleUtil {

	private static final int[] PATTERN = { 0x5A, 0x13, 0x6C, 0x27, 0x41 };

	private ScrambleUtil() {
	}

	/**
	 * Each char is mixed with a repeating pattern and written as four
	 * upper-case hex digits.
	 */
	public static String scramble(String text) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			int c = text.charAt(i) ^ PATTERN[i % PATTERN.length];
			String hex = Integer.toHexString(c).toUpperCase();
			for (int j = hex.length(); j < 4; j++) {
				result.append('0');
			}
			result.append(hex);
		}
		return result.toString();
	}

	/**
	 * Reads the maker's scrambled answer to an offline activation request. The maker's answer format is not
	 * here, so this stands in for it and always refuses: no text is read as an answer.
	 */
	public static String unscramble(String scrambled) {
		return "";
	}
}
