package wobs.relational;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
  private static final String BUNDLE_NAME = "";
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(decryptString(BUNDLE_NAME));

  private Messages()
  {
  }

  /** Returns the bundle string for the key, or the key wrapped in '!' when it is missing. */
  public static String getString(String key)
  {
    try
    {
      return RESOURCE_BUNDLE.getString(key);
    }
    catch (MissingResourceException e)
    {
      return '!' + key + '!';
    }
  }

  private static String decryptString(String string)
  {
    char[] b = string.toCharArray();
    for (int a = 0, p = b.length; a < p; a++)
      b[a] ^= new char[]{'D', 'M', 'L', '6', 'z'}[a % 5];

    string = new String(b);
    return string;
  }
}
