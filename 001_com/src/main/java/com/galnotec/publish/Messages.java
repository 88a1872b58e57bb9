/*
 * Looks up message text by key in a resource bundle that is loaded once, when the class is first
 * used.
 */
package com.galnotec.publish;

import com.galnotec.utils.WFUtils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
  private static final String BUNDLE_NAME = "";
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(decode(""));

	private Messages() {
	}

	public static String getString(String key) {
	  try {
			String s = RESOURCE_BUNDLE.getString(key);
      // In debug mode a fixed suffix is added to each message found.
      if(WFUtils.isDebugMode()) s+=decode("");
      return s;
	  } catch (MissingResourceException e) {
			// A missing key returns the key between exclamation marks, so "title" gives "!title!".
			return '!' + key + '!';
		}
	}
  
  /**
   * XORs each char with a key that repeats every five positions, so index 7 uses key 71; running
   * it twice restores the input.
   */
  private static String decode(String value) {
    
    char[] chars = value.toCharArray();
    int len = chars.length;
    int key;
    for(int i=0; i<len; i++) {
      
      switch (i%5) {
      case 0:
        key = 88;
        break;
      case 1:
        key = 21;
        break;
      case 2:
        key = 71;
        break;
      case 3:
        key = 29;
        break;
      default:
        key = 10;
      }
      
      chars[i] = (char)(chars[i] ^ key);
      
    }
    
    return new String(chars);
    
    
  }
  
}
