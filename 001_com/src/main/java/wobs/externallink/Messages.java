/*
 * Looks up localized text for this package from one resource bundle loaded when the class
 * initializes. getString returns the bundled text for a key; if the key is absent it returns the
 * key wrapped in exclamation marks, so a missing entry shows up visibly in the interface instead
 * of throwing.
 */
package wobs.externallink;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
  private static final String BUNDLE_NAME = "";
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(decodeString(BUNDLE_NAME));

  private Messages() {}

  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      // For example, a missing key "title" yields "!title!".
      return '!' + key + '!';
    }
  }
  
  // XOR-decodes an obfuscated string literal
  private static String decodeString(String stringToDecode) {
    char[] buffer = stringToDecode.toCharArray();
    int bufferSize = buffer.length;

    for (int charIndex = 0; charIndex < bufferSize; charIndex++) {
      char currentChar = buffer[charIndex];

      int xorKey;
      // The key cycles with the character position: index 7 gives 7 % 5 = 2 and so key 19.
      // Applying the same XOR twice restores the original character.
      switch(charIndex % 5) {
      case 0:
        xorKey = 21; break;
      case 1:
        xorKey = 99; break;
      case 2:
        xorKey = 19; break;
      case 3:
        xorKey = 5; break;
      default:
        xorKey = 92;
      }

      buffer[charIndex] = (char)(currentChar ^ xorKey);
    }
    return new String(buffer);
  }
}
