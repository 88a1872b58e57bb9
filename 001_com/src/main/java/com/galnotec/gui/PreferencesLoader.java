/*
 * A Runnable that registers a custom HTML editor kit, starts log output and then sets the owner's
 * preferences. The preferences are read from a serialized file in the program resources folder, or
 * built fresh and given applyLoadedSettings when that file is missing or cannot be read. A failure
 * to start logging is printed but does not stop preference loading.
 */
package com.galnotec.gui;

import com.galnotec.LogOutput;
import com.galnotec.project.Preferences;
import com.galnotec.project.RemappingObjectInputStream;
import com.galnotec.utils.CustomHtmlEditorKit;
import com.galnotec.utils.WFConstants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import javax.swing.JEditorPane;

final class PreferencesLoader implements Runnable
{
	final WF owner;
	
	PreferencesLoader(WF app)
	{
		owner = app;
	}

	public void run()
	{
		// Registers the kit by class name for a decoded content type, so JEditorPane instances
		// that create kits for that type afterwards use it.
		JEditorPane.registerEditorKitForContentType(decode(""), CustomHtmlEditorKit.class.getName());
		
		try
		{
			LogOutput.start();
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		File prefsFile = new File(WFConstants.PROGRAM_RESOURCES_FOLDER, decode(""));
		if (!prefsFile.exists())
		{
			owner.preferences = new Preferences();
			owner.preferences.applyLoadedSettings();
		}
		else
		{
			try
			{
				FileInputStream fis = new FileInputStream(prefsFile);
				ObjectInputStream ois = new RemappingObjectInputStream(new BufferedInputStream(fis));
				owner.preferences = (Preferences) ois.readObject();
				fis.close();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				owner.preferences = new Preferences();
				owner.preferences.applyLoadedSettings();
			}
		}
	}

	// Decodes an obfuscated string constant.
	private static String decode(String s)
	{
		// The same positional XOR as the other decode helpers in this package, but with this
		// class's own five keys.
		char[] chars = s.toCharArray();
		int length = chars.length;
		for (int i = 0; i < length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 91;
					break;
				case 1:
					key = 66;
					break;
				case 2:
					key = 35;
					break;
				case 3:
					key = 97;
					break;
				default:
					key = 99;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
