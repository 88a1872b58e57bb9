/*
 * Returns localized strings for keys from a resource bundle whose name is produced by decode when
 * the class loads. A missing key does not throw; it comes back wrapped in exclamation marks, so
 * key "x" yields "!x!".
 */
package wobs.tradiobutton;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
  private static final String BUNDLE_NAME = "";

  /**
   * Loaded once during static initialization; if getBundle finds no bundle, the first use of the
   * class fails with an initialization error.
   */
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(decode(""));

  private Messages() {
  }

  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    }
    catch (MissingResourceException e) {
      return '!' + key + '!';
    }
  }

  /**
   * XORs each character with one of five constants chosen by index mod 5, so the same call
   * reverses itself.
   */
  static private String decode(String s) {
    char[] chars = s.toCharArray();
    for (int i = 0, len = chars.length; i < len; i++) {
      switch (i % 5) {
          case 0:
            chars[i] ^= 106;
            break;
          case 1:
            chars[i] ^= 98;
            break;
          case 2:
            chars[i] ^= 122;
            break;
          case 3:
            chars[i] ^= 105;
            break;
          default:
            chars[i] ^= 60;
            break;
      }
    }
    return new String(chars);
  }
}
