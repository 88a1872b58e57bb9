/*
 * Looks up localized strings in one resource bundle, which is loaded once when the class is
 * initialized.
 */
package wobs.imagearray;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{

 	private static final String BUNDLE_NAME = "";
 	
	   private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(decodeString(""));

	   private Messages()
	   {}

	   public static String getString(String key)
	   {
	      try
	      {
	         return RESOURCE_BUNDLE.getString(key);
	      }
	      catch (MissingResourceException e)
	      {
	          // A missing key gives back the key between exclamation marks, so title becomes
	          // !title!, instead of throwing an exception.
	          return '!' + key + '!';
	       }
	   }

	private static String decodeString(String x){char ch[]=x.toCharArray();int chl=ch.length;for(int i=0;i<chl;i++){ch[i]^=(new int[]{0x6d, 0x3f, 0x69, 0x3e, 0x20})[i%5];}return new String(ch);}
}
