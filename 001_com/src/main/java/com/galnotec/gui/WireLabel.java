/*
 * Describes one end of a wire for the wire selection dialog: an icon, an indented name and a
 * tooltip string. atStart picks the source wob as this end, otherwise the target. The name shown
 * is this end's, but its indent counts parent steps from the bundle's wob model up to the wob at
 * the opposite end. The bundle may be null, and with a null wire no icon is made.
 */
package com.galnotec.gui;

import com.galnotec.WobHandler;
import com.galnotec.project.Port;
import com.galnotec.project.PortBundle;
import com.galnotec.project.WireModel;
import com.galnotec.project.WobModel;

import javax.swing.ImageIcon;

public class WireLabel
{
	private ImageIcon icon;
	private Port port;

	private WobModel wobModel;
	private WireModel wire;
	private boolean atStart;

	final WireSelectionDialog owner;
	
	public WireLabel(WireSelectionDialog dialog, PortBundle bundle, WireModel wire, boolean atStart, Port p)
	{
		owner = dialog;
		
		this.wire = wire;
		this.atStart = atStart;
		this.port = p;
		// Without a bundle wobModel stays null, and getIndent then always returns an empty indent.
		if (bundle != null)
			wobModel = bundle.getWobModel();

		// With a null wire the icon stays null, which getIcon then returns.
		if (wire != null)
		{
			if (atStart)
				icon = new ImageIcon(WobHandler.getIcon(wire.getSourceWobModel().getId(), wire.getSourceWobModel().getCustomIconFileName(), true, true));
			else
				icon = new ImageIcon(WobHandler.getIcon(wire.getTargetWobModel().getId(), wire.getTargetWobModel().getCustomIconFileName(), true, true));
		}
	}
	
	public String getLabel()
	{
		// The name comes from this end, while getSideModel supplies the opposite end that the
		// indent is measured against.
		if (atStart)
			return getIndent(getSideModel()) + wire.getSourceWobModel().getName();
		else
			return getIndent(getSideModel()) + wire.getTargetWobModel().getName();
	}
	
	public String getTooltipText()
	{
		// The label and the port name each pass through replaceAll substitutions before being
		// joined between decoded fragments.
		String label = getLabel().replaceAll("", decode(""));
		String side = getPortName().replaceAll("", decode("")).replaceAll(decode(""), "");
		
		String st = decode(""); 
		st += decode("") + label + decode("") + side;

		st += decode("");
		
		return st;
	}
	
	private String getIndent(WobModel model)
	{
		if (model == wobModel)
			return "";
		
		// Climbs the parent chain from the bundle's wob model, appending one decoded unit per step
		// until model is reached; two levels up gives two units, and if model is not an ancestor
		// the climb adds one unit per step until the chain ends.
		WobModel current = wobModel;
		String ts = "";
		
		while (current != null && current != model)
		{
			current = current.getParent();
			ts += decode("");
		}
		return ts;
	}
	
	private WobModel getSideModel()
	{
		if (atStart)
			return wire.getTargetWobModel();
		else
			return wire.getSourceWobModel();
	}
	
	public String getPortName()
	{
		// Delegates to the port given at construction.
		return port.getFullName();
	}

	public ImageIcon getIcon()
	{
		return icon;
	}

	// Decodes an obfuscated string constant.
	private static String decode(String s)
	{
		char[] chars = s.toCharArray();
		int length = chars.length;
		for (int i = 0; i < length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 8;
					break;
				case 1:
					key = 78;
					break;
				case 2:
					key = 45;
					break;
				case 3:
					key = 53;
					break;
				default:
					key = 66;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
