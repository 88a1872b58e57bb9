/*
 * Looks up localized text in a resource bundle that is loaded once, when the class initialises.
 * getString returns a missing key wrapped in exclamation marks, so key abc shows as !abc!.
 */
package wobs.oldtexturearray;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    private static final String BUNDLE_NAME = ""; //$NON-NLS-1$

    /**
     * Loaded in the static initialiser, so a bundle that cannot be found makes class
     * initialisation fail instead of a later lookup.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(decode(""));

    public static String format(String pattern, Object[] data)
    {
        // Thin wrapper over MessageFormat: pattern "{0} items" with data {3} gives "3 items".
        return MessageFormat.format(pattern, data);
    }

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

    private static String decode(String param) {
char chars[]=param.toCharArray();
for (int i=0;i<chars.length;i++)
{
int key;
switch (i%5) {
case 0 : 
  key='I';
  break;
case 1 : 
  key='2';
  break;
case 2 : 
  key='#';
  break;
case 3 : 
  key='\003';
  break;
default : 
  key='V';
}
chars[i]=((char)(((int)param.charAt(i))^key));
}
return new String(chars);
}}
