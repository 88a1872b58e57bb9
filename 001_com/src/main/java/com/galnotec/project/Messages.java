package com.galnotec.project;

import com.galnotec.utils.WFUtils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages 
{

	private static final String BUNDLE_NAME = xorDecode(""); //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = 
		ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() 
	{
	}

	/**
	 * returns the message from the messages resource bundle.
	 * @param key the key of the message in the bundle
	 * @return the text from the bundle.
	 */
	public static String getString(String key) 
	{
		try 
		{
			String s = RESOURCE_BUNDLE.getString(key);
			if(WFUtils.isDebugMode())
				s+=xorDecode("");
			return s;
		} catch (MissingResourceException e) 
		{
			return '!' + key + '!';
		}
	}
    //--- XOR based string decoding  --------
    private static String xorDecode( String s )
    {
        char[] a = s.toCharArray();
        for( int i=0; i<a.length; i++ )
        {
            int b =0;
            switch( i % 5 )
            {
                case 0:
                    b = 115;
                    break;
                case 1:
                    b = 44;
                    break;
                case 2:
                    b = 102;
                    break;
                case 3:
                    b = 10;
                    break;
                default:
                    b = 17;
            }
            a[i] = (char)(a[i] ^ b);
        }
        return new String( a );
    }
}
