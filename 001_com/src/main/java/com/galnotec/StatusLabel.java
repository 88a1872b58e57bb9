/*
 * Icon label that paints status text over its icon. It first draws an optional message when one
 * property has a given value. It then draws a line joining the installed version with any update
 * version. That update version is recorded in the preferences under a key built from the product
 * name and the installed version.
 */
package com.galnotec;

import com.galnotec.project.Preferences;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.JLabel;

final class StatusLabel extends JLabel
{
    final Properties properties;
    
    final String productName;
    
    final WobHandler handler;

    StatusLabel(WobHandler handler, Icon icon, Properties properties, String productName)
    {
        super(icon);

        this.handler = handler;
        this.properties = properties;
        this.productName = productName;
    }

    public void paint(Graphics g)
    {
        super.paint(g);
        
        g.setColor(Color.black);
        
        // The property must be present, because equals is called directly on the value returned by
        // getProperty.
        if (properties.getProperty(decode("")).equals(decode("")))
        {
            g.drawString(Messages.getString(decode("")), 10, 20);
        }

        String installedVersion = properties.getProperty(decode(""));

        // Spaces are stripped from the product name first, so "Foo Bar" and "FooBar" produce the
        // same version key.
        final String versionKey = WobHandler.createUpdateVersionKey(productName.replaceAll(" ", ""), installedVersion);
        
        String availableVersion = Preferences.properties.getProperty(versionKey);

        // With no recorded update, an empty string is used, so the line shows only the installed
        // version.
        if (availableVersion == null)
        {
            availableVersion = "";
        }
        
        String wobVersionAndUpgradeVersion = installedVersion + "" + availableVersion;
        
        g.drawString(Messages.getString(decode("")) + wobVersionAndUpgradeVersion, 10, 35);
        
    }

    /**
     * XORs each character with one of five keys chosen by index modulo 5, so the same call both
     * encodes and decodes.
     */
    private static String decode(String s)
    {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
            case 0:
                key = 97;
                break;
            case 1:
                key = 60;
                break;
            case 2:
                key = 70;
                break;
            case 3:
                key = 116;
                break;
            default:
                key = 98;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

}
