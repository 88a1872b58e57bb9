package com.galnotec;

import com.galnotec.utils.WFUtils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provides access to localized menu labels and messages.
 * 
 */
public class Messages {
	private static final String BUNDLE_NAME = "";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(decodeString(""));

	private Messages() {
		// Disallows instance creation.
	}

	/**
	 * Returns a localized string for <code>key</code>.
	 * 
	 * @param key the searched key
	 * @return a localized string for <code>key</code>
	 */
	public static String getString(String key) {
		
		try {
			String message = RESOURCE_BUNDLE.getString(key);
			
			if( WFUtils.isDebugMode() )
				message += decodeString("");
			
			return message;
		} 
		catch (MissingResourceException e) {
			
			return '!' + key + '!';
		}
	}
	
	
	private static String decodeString( String toDecode ){
		

	    char[] unscrambledPath = toDecode.toCharArray();
	    
	    // XOr the string from a key (pad)
	    for ( int i=0, j=unscrambledPath.length; i < j; i++ )
	    {
	    	int key = 0;
	    	
	    	switch( i%5 ){
	    	
	    		case( 0 ): key = 124; break;
	    		case( 1 ): key = 17; break;
	    		case( 2 ): key = 44; break;
	    		case( 3 ): key = 93; break;
	    		default: key = 108; break;
	    		
	    	}
	    	
	    	unscrambledPath[ i ] ^= key;
	    }

	    return new String( unscrambledPath );
	}
}
