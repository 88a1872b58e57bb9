package com.galnotec.sdk;

import com.galnotec.utils.WFUtils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up localized strings in a ResourceBundle loaded once, when the class initialises. In debug
 * mode it appends a suffix from decode to every found string.
 */
public class Messages {
	
	  private static final String  BUNDLE_NAME = ""; //$NON-NLS-1$

	  private static final ResourceBundle     RESOURCE_BUNDLE = ResourceBundle.getBundle(decode(""));
	      
	  private Messages() {
	  }

	  public static String getString(String key) {
	    try {
	    	String s = RESOURCE_BUNDLE.getString(key);
	    	return WFUtils.isDebugMode()?(s+decode("")):s;
	    } catch (MissingResourceException e) {
	      // A missing key returns the key wrapped in exclamation marks instead of throwing, so
	      // absent texts stay visible in the UI.
	      return '!' + key + '!';
	    }
	  }
	  
	  private static String decode(String s) {
	    	String r = "";
	    	char[] data = s.toCharArray();
	    	int l = data.length;
	    	for (int i=0;i<l; i++) {
	    		char v = data[i];
	    		int j;
	    		switch (i % 5) {
	    		case 0:j=113;break;
	    		case 1:j=25;break;
	    		case 2:j=20;break;
	    		case 3:j=19;break;
	    		default:j=93;break;
	    		}
	    		data[i]=(char)(v^j);
	    	}
	    	r = new String(data);
	    	return r;
	    }

}
