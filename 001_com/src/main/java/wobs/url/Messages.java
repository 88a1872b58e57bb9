/*
 * Looks up localized strings in a resource bundle that is loaded once, when the class initializes.
 * A missing key does not fail; it comes back wrapped in exclamation marks.
 */
package wobs.url;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
	private static final String BUNDLE_NAME = "";
	/**
	 * getBundle throws MissingResourceException if the bundle cannot be found, which here would
	 * fail class initialization.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(decode(""));
	/**
	 * The private constructor leaves the class usable only through its static method.
	 */
	private Messages()
	{
	}
	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e)
		{
			// Because key is a String, the char is concatenated rather than added, so an absent
			// key "x" yields "!x!".
			return '!' + key + '!';
		}
	}

        /**
         * XORs each character with a key chosen by its position modulo 5.
         */
        private static String decode(String s) {
            char[] chars = s.toCharArray();
            for (int i = 0, n = chars.length; i < n; i++)
            {
                    int key;
                    switch (i % 5)
                    {
                    case 0 :
                            key = 53;
                            break;
                    case 1 :
                            key = 60;
                            break;
                    case 2 :
                            key = 20;
                            break;
                    case 3 :
                            key = 1;
                            break;
                    default :
                            key = 35;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars);
        }
}
