/*
 * Looks up localized strings in a resource bundle whose name is passed through decode; a missing
 * key yields the key wrapped in exclamation marks, so "title" gives "!title!".
 */
package wobs.rgbfilter;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(decode(""));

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
   * XORs each character with a key cycling every five positions, so applying it twice restores the
   * input.
   */
  private static String decode(String in) {
    char[] ch = in.toCharArray();
    int sz = ch.length;
    for (int i = 0; i < sz; i++) {
      int b = 0;
      switch (i%5){
      case 0:
        b = 'b';
        break;
      case 1:
        b = 'O';
        break;
      case 2:
        b = 'z';
        break;
      case 3:
        b = 'k';
        break;
      case 4:
        b = 'S';
      }
      ch[i] = (char) (ch[i] ^ b);
    }
    return new String(ch);
  }

}
