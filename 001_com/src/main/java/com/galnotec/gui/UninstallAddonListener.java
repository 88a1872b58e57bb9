/*
 * Asks the user to confirm uninstalling the add-on named at construction, with the name formatted
 * into a localized message, and uninstalls it only when OK is chosen. Cancelling or closing the
 * dialog leaves the add-on installed. Any exception from the message lookup, the dialog or the
 * uninstall is printed and then swallowed.
 */
package com.galnotec.gui;

import com.galnotec.WobHandler;
import com.galnotec.utils.WFUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class UninstallAddonListener implements ActionListener
{
	final String addonName;
	final WF owner;
	
	UninstallAddonListener(WF app, String name)
	{
		owner = app;
		addonName = name;
	}

	public void actionPerformed(ActionEvent event)
	{
		try
		{
			String message = WFUtils.format(Messages.getString(decode("")), new Object [] { addonName });
			if (JOptionPane.showConfirmDialog(WF.mainFrame, message, Messages.getString(decode("")), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
				WobHandler.uninstallAddon(addonName);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
	}

	// Decodes an obfuscated string constant.
	private static String decode(String s)
	{
		// Positional XOR in which five keys cycle by index modulo 5; the keys belong to this class
		// alone.
		char[] chars = s.toCharArray();
		int length = chars.length;
		for (int i = 0; i < length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 61;
					break;
				case 1:
					key = 33;
					break;
				case 2:
					key = 13;
					break;
				case 3:
					key = 72;
					break;
				default:
					key = 87;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
