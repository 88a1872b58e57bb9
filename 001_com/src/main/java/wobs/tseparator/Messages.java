/*
 * Looks up localized strings in a resource bundle named by decodeString, which XORs each character
 * with a value picked by its index modulo 5.
 */
package wobs.tseparator;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
  private static final String BUNDLE_NAME = "";
  private static final ResourceBundle RESOURCE_BUNDLE =
    ResourceBundle.getBundle(decodeString(""));
  private Messages() {}
  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      // A missing key comes back wrapped in '!', so "title" gives "!title!" rather than an
      // exception.
      return '!' + key + '!';
    }
  }
  private static String decodeString(String str) {
    char[] bs = str.toCharArray();
    for (int i = 0, n = bs.length; i < n; i++) {
      int c = i % 5;
      char b = bs[i];
      b ^= (c == 1 ? 87 : (c == 2 ? 40 : (c == 3 ? 68 :  (c == 0 ? 51 : 125))));
      bs[i] = (char) b;
    }
    return new String(bs);
  }
}
