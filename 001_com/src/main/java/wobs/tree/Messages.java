package wobs.tree;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = ""; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(decodeString("")); //$NON-NLS-1$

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
	 * Very basic encoding that prevents Strings from being revealed by casual
	 * inspection of the class file.
	 * 
	 * @param src
	 * @return Decoded String.
	 */
	private static String decodeString(String src) {
		char[] dst = src.toCharArray();
		
		for (int i = 0, limit = dst.length; i < limit; ++i) {
			int key;
			switch (i % 5) {
				case 0:
					key = 103;
					break;
				case 1:
					key = 17;
					break;
				case 2:
					key = 50;
					break;
				case 3:
					key = 116;
					break;
				default:
					key = 94;
					break;
			}
			dst[i] ^= key;
		}
		
		return new String(dst);		
	}
	
}
