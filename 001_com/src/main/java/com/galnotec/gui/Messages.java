/*
 * Looks up UI strings in a resource bundle loaded once at class initialization; in debug mode a
 * suffix is appended to each found string.
 */
package com.galnotec.gui;

import com.galnotec.utils.WFUtils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
	private static final String BUNDLE_NAME = "";
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(xorDecode(""));
	
	private Messages()
	{
	}
	
	public static String getString(String key)
	{
		try
		{
			String msg = RESOURCE_BUNDLE.getString(key);
			if (WFUtils.isDebugMode())
				msg += xorDecode("");
			return msg;
		}
		catch (MissingResourceException e)
		{
			// A missing key comes back wrapped in exclamation marks, e.g. "ok" becomes "!ok!", so
			// it stands out on screen.
			return '!' + key + '!';
		}
	}
	
	// Obfuscation
	private static String xorDecode(String in)
	{
		char[] ca = in.toCharArray();
		int len = ca.length;
		for (int i = 0; i < len; i++)
		{
			int k;
			switch (i%5)
			{
				case 0: k = 75; break;
				case 1: k = 54; break;
				case 2: k = 39; break;
				case 3: k = 90; break;
				default: k = 86;
			}
			ca[i] ^= k;
		}
		return new String(ca);
	}
	
}
