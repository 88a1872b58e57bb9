/*
 * Looks up text in a resource bundle that is loaded once, when the class initializes, under a name
 * produced by applyXorMask. A key the bundle lacks comes back wrapped in exclamation marks instead
 * of raising an exception.
 */
package wobs.texturearray;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
  private static final String BUNDLE_NAME = "";
  
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(Messages.applyXorMask(""));
  
  private Messages() {
    // Should not be instantiated
  }

  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      // For a missing key "title" this returns "!title!".
      return '!'+key+'!';
    }
  }
  
  private static String applyXorMask(final String s) {
  int x = 0;
  char[] xorMask = new char[] {	112, 29, 13, 77, 50 };
  final char[] cs = s.toCharArray();
  final int size = cs.length;
  for (int i = 0; i < size; i++)
  {
     // Each character is XORed with the mask entry at i modulo 5, so the sixth character reuses
     // the first entry; applying the method twice restores the input.
     cs[x] ^= xorMask[i % xorMask.length];
     x++;
  }
  return new String(cs);
}
}
