/*
 * Handles mouse input on a wire connector. A press selects wires, replacing the current selection,
 * while holding the menu shortcut key toggles them instead; entering and leaving switch hover
 * state and the tooltip delay; and a double click reopens connection mode for the wire's ports.
 * When the wire model's view mode is 1, every connected wire is treated as one group, otherwise
 * only the connector's own wire. The tooltip is rebuilt on each entry from the port names of those
 * wires.
 */
package com.galnotec.gui;

import com.galnotec.project.Preferences;
import com.galnotec.project.WireModel;
import com.galnotec.utils.WFUtils;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ToolTipManager;

class WireMouseHandler implements MouseListener
{
	final WireConnector owner;
	
	WireMouseHandler(WireConnector connector)
	{
		owner = connector;
	}

	public void mousePressed(MouseEvent event)
	{
		// getMenuShortcutKeyMask returns the platform's shortcut modifier, so the toggle path
		// follows whichever key that system uses.
		int defaultMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		
		// All bits of the mask must be set; other modifiers held at the same time do not block the
		// toggle.
		if ((event.getModifiers() & defaultMask) == defaultMask)
		{
			if (owner.wireModel.getViewMode() == 1)
			{
				Vector list = owner.wireModel.getConnectedWires();
				// The first wire's state decides the whole group, so a mixed group becomes
				// uniformly the opposite of it: if the first wire is selected, every wire in the
				// group is deselected.
				boolean targetState = ((WireModel) list.elementAt(0)).isSelected();
				Enumeration e = list.elements();
				while (e.hasMoreElements())
					((WireModel)e.nextElement()).select(!targetState);
			}
			else
			{
				owner.getWireModel().select(!owner.getWireModel().isSelected());
			}
		}
		else
		{
			// A plain press clears the source wob's selection first, so it replaces the selection;
			// right-button presses and popup triggers keep the current selection.
			if ((event.getModifiersEx() & InputEvent.BUTTON3_DOWN_MASK) != InputEvent.BUTTON3_DOWN_MASK && !event.isPopupTrigger())
				owner.getWireModel().getSourceWobModel().getSelectionManager().clearSelection();
			
			if (owner.wireModel.getViewMode() == 1)
			{
				Enumeration e = owner.wireModel.getConnectedWires().elements();
				while (e.hasMoreElements())
					((WireModel)e.nextElement()).select(true);
			}
			else
				owner.getWireModel().select(true);
		}
		
		// Focus is requested on every press, whichever branch ran.
		owner.requestFocus();

		// Popup triggers are checked on both press and release because platforms differ in which
		// of those events carries the trigger.
		if (event.isPopupTrigger())
			owner.getWireModel().showPopupMenu(event, owner);
	}

	public void mouseReleased(MouseEvent event)
	{
		if (event.isPopupTrigger())
			owner.getWireModel().showPopupMenu(event, owner);
	}

	public void mouseExited(MouseEvent event)
	{
		// Restores the connector's configured initial tooltip delay, which mouseEntered set to
		// zero, so other components keep their normal delay.
		ToolTipManager.sharedInstance().setInitialDelay(WireConnector.initialToolTipDelay);
		// While button 1 is held, as during a drag, the hover state is left unchanged.
		if ((event.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) == 0)
		{
			owner.setSelected(false);
			if (Preferences.isConfirmExitEnabled())
				owner.setHighlighted(false);
		}
	}

	public void mouseEntered(MouseEvent event)
	{
		// A zero delay makes the wire's tooltip appear as soon as the pointer enters.
		ToolTipManager.sharedInstance().setInitialDelay(0);
		if ((event.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) == 0)
		{
			owner.setSelected(true);
			if (Preferences.isConfirmExitEnabled())
				owner.setHighlighted(true);
		}
		
		try
		{
			String st = decode("");
			st += decode("");
			
			// The same view mode test as in mousePressed picks either all connected wires or a
			// one-element list holding the connector's own wire.
			Vector list;
			if (owner.wireModel.getViewMode() == 1)
				 list = owner.wireModel.getConnectedWires();
			else
			{
				list = new Vector();
				list.addElement(owner.getWireModel());
			}
			
			for (int i = 0; i < list.size(); i++)
			{
				WireModel wire = (WireModel) list.elementAt(i);
				String p1 = WFUtils.convertToHtmlText(wire.getPort1().getName());
				String p2 = WFUtils.convertToHtmlText(wire.getPort2().getName());
				String args = wire.getPort2().getArgName();
				
				// The font choice is given both port names and the argument name together, so it
				// can take all of the text shown into account.
				String fontName = WFUtils.getCompatibleFontName(decode(""), p1 + p2 + args);
	
				// Entries after the first get a separator fragment in front of them.
				if (i > 0)
					st += decode("");
				
				st += decode("") + fontName + decode("");
				st += "" + p1;
				
				st += decode("");
				// getResource returns a URL, or null when the resource is not found, and the
				// result is concatenated into the text.
				st += getClass().getResource(decode(""));
				st += decode("");
				st += p2;
	
				// The argument part is added only when port 2 has a non-null argument ID.
				if (wire.getPort2().getArgID() != null)
					st += decode("") + args + decode("");

				st += decode("");
			}
			
			st += decode("");
			st += decode("");
			st += decode("");
			owner.setToolTipText(st);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void mouseClicked(MouseEvent event)
	{
		// Only a click count of exactly 2 acts; the third event of a triple click has count 3 and
		// is ignored.
		if (event.getClickCount() == 2)
		{
			// The steps run in this order: save the wire's two ports with their numbers, start
			// connection mode on the source wob, then pass the target wob to handleModelClick as
			// though it had been clicked.
			ConnectionDialog.saveSelection(owner.getWireModel().getPort1().getWobModel(),
					owner.getWireModel().getPort1().getPortNr(), owner.getWireModel().getPort2().getWobModel(),
					owner.getWireModel().getPort2().getPortNr());
			
			ConnectionDialog.startConnectionMode(owner.getWireModel().getSourceWobModel(), false);
			ConnectionDialog.handleModelClick(owner.getWireModel().getTargetWobModel());
		}
	}

	// Decodes an obfuscated string constant.
	private static String decode(String s)
	{
		// Positional XOR with this class's own five keys, cycling by index modulo 5.
		char[] chars = s.toCharArray();
		int length = chars.length;
		for (int i = 0; i < length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 127;
					break;
				case 1:
					key = 98;
					break;
				case 2:
					key = 91;
					break;
				case 3:
					key = 62;
					break;
				default:
					key = 90;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
