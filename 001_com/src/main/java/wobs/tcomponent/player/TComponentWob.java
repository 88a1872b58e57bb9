/*
 * Player-side component wob that rebuilds a WfLet widget from serialised settings and wires it to
 * ports and events. readData must run first: it reads the component type, the flag and value
 * pairs, the choices and the submit data in a fixed order. init then creates the widget, either in
 * its own WfLet under a root widget or in a WfLet passed in by the caller, and applies each value
 * whose flag is set. Afterwards processInportEvent changes or reports the widget state through
 * ports 20 to 24, and processEvent forwards AWT events to the WfLet.
 */
package wobs.tcomponent.player;

import com.galnotec.player.WfGraphics;
import com.galnotec.player.Wob;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.FocusEvent;
import java.io.DataInputStream;

import wflet.ComponentInterface;
import wflet.ComponentProxy;
import wflet.WfLet;

import wobs.text.player.TextWob;

/**
 * Component wob player side code.
 * 
 *
 */
public class TComponentWob extends Wob implements ComponentInterface
{
	/**
	 * Either a WfLet created by init(null) or the mainParent handed to init; every later widget
	 * call goes through it.
	 */
	protected WfLet thinlet;

	protected Object component;

	private String componentType;

	private boolean hasResource;

	/**
	 * Set only when init creates its own WfLet; it stays null when a mainParent is supplied.
	 */
	private Object rootComponent = null;
	
	// submit specific
	protected String submitName;

	protected String submitValue;

	// component specific
	protected String text;

	protected boolean booleanValue;

	private int intValue;
	
	private int intValue2;

	private boolean selected;

	private boolean transparent;

	private boolean enabled;

	protected boolean visible;

	protected String label;
	
	private String firstChoice;
	private String secondChoice;

	protected int minValue;

	protected int maxValue;

	protected int stepValue;

	protected String choice;

	// control fields
   
	private boolean iconFlag = false;

	/**
	 * Each ...Flag field read by readData decides whether init applies its paired value; when it
	 * is false, the widget keeps the WfLet default.
	 */
	private boolean textFlag = false;

	private boolean booleanFlag = false;

	private boolean intFlag = false;
	
	private boolean intFlag2 = false;

	private boolean selectedFlag = false;
	
	private boolean visibleFlag = false;

	private boolean labelFlag = false;

	private boolean minFlag = false;

	private boolean maxFlag = false;

	private boolean stepFlag = false;

	private boolean choiceFlag = false;	

	/**
	 * Calls made before init are ignored, because thinlet is still null.
	 */
	public void setColors(int first, int second, int third, int fourth, int fifth, int sixth, int seventh, int eighth, int transparent)
	{
		if (thinlet != null)
      {
         thinlet.setColors(first, second, third, fourth, fifth, sixth, seventh, eighth, transparent);
      }
	}

	public java.util.Properties getSubmitProperties()
	{
		return null;
	}

	public String getSubmitName()
	{
		return submitName;
	}

	/**
	 * Returns a one-element array, or null when readData read an empty submit value.
	 */
	public String[] getSubmitValues()
	{
		if (submitValue != null)
			return new String[]
			{ submitValue };
		return null;
	}

	/**
	 * componentType and the other settings come from readData, so this must run after it; a null
	 * componentType fails at equals or at create.
	 */
	public void init(WfLet mainParent)
	{
		if (mainParent == null)
		{
			thinlet = new WfLet();

			((ComponentProxy) thinlet).setComponentInterface(this, getAwtComponent());
			thinlet.initThinlet();

			if (transparent)
			{
				thinlet.setBgTransparencyColor(new Color(1));
			}

			rootComponent = WfLet.create(decode(""));
			thinlet.add(rootComponent);
			// An empty componentType makes the root widget itself the configured component.
			if (componentType.equals(""))
			{
				component = rootComponent;
			}
			else
			{
				component = WfLet.create(componentType);
			}

		}
		else
		{
			this.thinlet = mainParent;
			// In the shared-parent case the component is created but not added to any parent in
			// this method.
			component = WfLet.create(componentType);
		}

		// invoking set methods
		if (textFlag)
		{
			thinlet.setString(component, decode(""), text);
		}
		if (booleanFlag)
		{
			thinlet.setBoolean(component, decode(""), booleanValue);
		}

		if (intFlag)
		{
			thinlet.setInteger(component, decode(""), intValue);
		}
		
		if (intFlag2)
		{
			thinlet.setInteger(component, decode(""), intValue2);
		}

		if (selectedFlag)
		{
			thinlet.setBoolean(component, decode(""), selected);
		}
		
		if (visibleFlag)
		{
			thinlet.setBoolean(component, decode(""), visible);
		}

		if (labelFlag)
		{
			// An empty label is skipped even when labelFlag is set.
			if (!label.equals(""))
			{
				thinlet.setString(component, decode(""), label);
			}
		}

		if (iconFlag)
		{
			// The icon is set only when both iconFlag and hasResource were read as true.
			if (hasResource)
			{
				thinlet.setIcon(component, decode(""),
				   getResource(decode("")).getImage());
			}
		}

		if (minFlag)
		{
			thinlet.setInteger(component, decode(""), minValue);
		}

		if (maxFlag)
		{
			thinlet.setInteger(component, decode(""), maxValue);
		}

		if (stepFlag)
		{
			thinlet.setInteger(component, decode(""), stepValue);
		}		

		if (choiceFlag)
		{
			thinlet.setChoice(component, decode(""), choice);
		}		

		if (mainParent == null)
		{
			// The child is attached only after all its values are set, and only in the own-WfLet
			// case.
			if (component != rootComponent)
			{
				thinlet.add(rootComponent, component);
			}
		}		
				
		// Any exception from these two integer settings, or from the two choices below, is
		// discarded silently.
		try {
		  thinlet.setInteger(component, decode(""), 1);
		  thinlet.setInteger(component, decode(""), 1);
		} catch (Exception e) {}
	   
		
   	// Unlike the flagged values, enabled is always applied.
   	thinlet.setBoolean(component, decode(""), enabled);
   	
		try {
		   thinlet.setChoice(component, decode(""), firstChoice);
		   thinlet.setChoice(component, decode(""), secondChoice);		
		} catch (Exception e) {}
	}

	public Object getComponent()
	{
		return component;
	}

	public void init()
	{
		// After building its own WfLet, the wob gives it this wob's full bounds, including x and
		// y.
		init(null);
		((ComponentProxy) thinlet).setBounds(getBounds().x, getBounds().y, getBounds().width,
            getBounds().height);
	}

	public void destroy()
	{
		// Throws if init has not run, because thinlet is still null.
		thinlet.destroy();
	}

	public WfLet getThinlet()
	{
		return thinlet;
	}

	public void processInportEvent(Wob from, int portId)
	{
		
		// Ports 20 and 21 enable and disable the widget, and 22 copies text from a TextWob (a
		// sender of another type throws ClassCastException). Ports 23 and 24 send the widget's
		// current string or boolean out on the same port number. Before init, only the fields
		// change; enabled is applied later by init, but text is applied only if textFlag was read
		// as true.
		if (portId == 20)
		{
			enabled = true;
			if (thinlet != null)
			{
				thinlet.setBoolean(component, decode(""), true);
				repaint();
			}
		}
		else
		if (portId == 21)
		{
			enabled = false;
			if(thinlet != null)
			{
				thinlet.setBoolean(component, decode(""), false);
				repaint();	
			}
		}
		else if (portId == 22)
		{
			text = ((TextWob) from).getValue();
			if (thinlet != null)
			{
				thinlet.setString(component, decode(""), text);
				repaint();
			}
		}
		else if (portId == 23)
		{
			if (thinlet != null)
			{
				sendText(thinlet.getString(component, decode("")), 
						   23);
			}
		}
		else if (portId == 24)
		{
			if (thinlet != null)
			{
			   sendBoolean(thinlet.getBoolean(component, decode("")), 
					   24);
			}
		}
			
		// The superclass handles every port after this, whichever branch ran.
		super.processInportEvent(from, portId);
	}

	public void readData(DataInputStream in)
	{
		// Reads must match the writer's order exactly; an exception is printed and leaves every
		// later field at its previous value.
		try
		{
			submitName = in.readUTF();
			// An empty submit name or value is stored as null, so getSubmitName and
			// getSubmitValues report no data.
			if (submitName.equals(""))
				submitName = null;
			submitValue = in.readUTF();
			if (submitValue.equals(""))
				submitValue = null;
			componentType = in.readUTF();
			iconFlag = in.readBoolean();
			textFlag = in.readBoolean();
			text = in.readUTF();
			booleanFlag = in.readBoolean();
			booleanValue = in.readBoolean();
			intFlag = in.readBoolean();
			intValue = in.readInt();
         intFlag2 = in.readBoolean();
         intValue2 = in.readInt();
			selectedFlag = in.readBoolean();
			selected = in.readBoolean();
			hasResource = in.readBoolean();
			transparent = in.readBoolean();
			enabled = in.readBoolean();
         visibleFlag = in.readBoolean();
         visible = in.readBoolean();
			labelFlag = in.readBoolean();
			label = in.readUTF();
			firstChoice = in.readUTF();
			secondChoice = in.readUTF();
			minFlag = in.readBoolean();
			minValue = in.readInt();
			maxFlag = in.readBoolean();
			maxValue = in.readInt();
			stepFlag = in.readBoolean();
			stepValue = in.readInt();
			choiceFlag = in.readBoolean();
			choice = in.readUTF();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void paint(Graphics g)
	{
		((WfGraphics)g).setAntiAliasing(false);
		// Requires a WfGraphics and an initialised WfLet; any other Graphics causes a
		// ClassCastException.
		thinlet.paint(g);
	}

	public Image getImage(String resourceId)
	{
		return null;
	}

	public void processEvent(AWTEvent ae)
	{
	   super.processEvent(ae);
	   // On focus gain the WfLet moves focus to this wob's widget, before the event itself is
	   // forwarded below.
	   if (isFocusable())
	   {
	      if (ae instanceof FocusEvent)
	      {
	         FocusEvent fe = (FocusEvent)ae;
            if (fe.getID() == FocusEvent.FOCUS_GAINED)
            {
               thinlet.requestFocus(component);
            }
	      }
	   }
		if (thinlet != null)
		{
			thinlet.processEvent(ae);
		}
	}

	public boolean contains(int x, int y)
	{
		if (thinlet == null)
			return false;
		// A widget without bounds yet counts as not containing the point.
		if (thinlet.getBounds(component) != null)
		{
			return thinlet.getBounds(component).contains(x, y);
		}
		return false;
	}
	
	public boolean isEnabled() {
	  // Always true, whatever the enabled field holds; the widget's own enabled state is held in
	  // the WfLet.
	  return true;
	}

	public boolean isFocusable() {
      if (thinlet != null) {
         return thinlet.isFocusable();
      }
      return false;
   }
	
	public void publicEnableEvents (long eventMask) {
	  enableEvents(eventMask);
	}
	
	// XOR-decodes an obfuscated string with a repeating five-value key
	private static String decode(String str)
   {
      // The key value depends on the index modulo 5; for example, index 6 gives 6 % 5 = 1 and is
      // XORed with 102.
      char [] array = str.toCharArray();
      int length = array.length;
      for (int i=0;i<length;i++)
      {
         array[i] = (char)(array[i]^((i%5==0)?77:
            ((i%5==1)?102:((i%5==2)?93:((i%5==3)?51:39)))));
      }
      return new String(array);
   }
}
