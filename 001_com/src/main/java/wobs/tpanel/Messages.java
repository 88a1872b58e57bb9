package wobs.tpanel;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Helper-Class for getting Strings from Properties-File.
 */
public class Messages{
	
	private static final String BUNDLE_NAME = "";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(decodeString(""));

	/**
	 * Constructor
	 */
	private Messages(){}

	/**
	 * Returns the String not encoded, because in external file.
	 * @param key
	 * @return String not encoded
	 */
	public static String getString(String key){
		try{
			return RESOURCE_BUNDLE.getString(key);
		}catch(MissingResourceException e){
			return '!' + key + '!';
		}
	}
	
    /**
     * Decode a String encoded with a cipher.
     * @param str
     * @return decoded String
     */
    private static String decodeString(String str){
    	char str_chars[] = str.toCharArray();
    	int mod = str_chars.length;
    	for (int i = 0; i < mod; i++)
    	{
    	int ch = i, cy;
    	switch (i%5)
    	{
    	case 0:
    	cy = 54;
    	break;
    	case 1:
    	cy = 63;
    	break;
    	case 2:
    	cy = 34;
    	break;
    	case 3:
    	cy = 83;
    	break;
    	default:
    	cy = 17;
    	break;
    	}
    	str_chars[ch] = (char) ((str_chars[ch] ^ cy));
    	}
    	return new String(str_chars);
    }
    
}
