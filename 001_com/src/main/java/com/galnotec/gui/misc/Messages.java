/*
 * Looks up localized strings in a resource bundle loaded once at class load. In debug mode a
 * decoded suffix is appended to each found string. An unknown key does not throw; it comes back
 * wrapped in exclamation marks, so "title" returns "!title!".
 */
package com.galnotec.gui.misc;

import com.galnotec.utils.WFUtils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
  private static final String BUNDLE_NAME = "";
  private static final ResourceBundle RESOURCE_BUNDLE =
      ResourceBundle.getBundle(decode(""));

  /**
   * Private, so the class is used only through its static methods.
   */
  private Messages() {
  }

  public static String getString(String key) {
    try {
      String s = RESOURCE_BUNDLE.getString(key);
      s = (WFUtils.isDebugMode() ? s + decode("")
          : s);
      return s;
    } catch (MissingResourceException e) {
      return '!' + key + '!';
    }
  }

  // Decodes an obfuscated string constant.
  private static String decode(String s) {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 15;
          break;
        case 1:
          key = 101;
          break;
        case 2:
          key = 74;
          break;
        case 3:
          key = 114;
          break;
        default:
          key = 22;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars);
  }
}
