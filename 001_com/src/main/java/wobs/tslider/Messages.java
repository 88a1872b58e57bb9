/*
 * Resolves localized slider strings from a resource bundle named by decodeString, which XORs each
 * character with a value picked by its index modulo 5.
 */
package wobs.tslider;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
  private static final String BUNDLE_NAME = "";
  private static final ResourceBundle RESOURCE_BUNDLE =
    ResourceBundle.getBundle(decodeString(""));
  private Messages() {}
  public static String getString(String key) {
    try
    {
      return RESOURCE_BUNDLE.getString(key);
    }
    catch (MissingResourceException e)
    {
      // A missing key shows up as visible "!key!" text instead of an exception.
      return '!' + key + '!';
    }
  }
  private static String decodeString(String str) {
    char[] bs = str.toCharArray();
    for (int i = 0, n = bs.length; i < n; i++) {
      int c = i % 5;
      char b = bs[i];
      b ^= (c == 1 ? 67 : (c == 2 ? 88 : (c == 3 ? 77 :  (c == 0 ? 89 : 17))));
      bs[i] = (char) b;
    }
    return new String(bs);
  }
}
