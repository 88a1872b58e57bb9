/*
 * Base class for scripted wobs that address their ports by name instead of by number. readData
 * loads the ordered list of port names, and each named send helper turns a name into a port number
 * through portIndex before it calls the numbered send of Wob. It also gives subclasses resource
 * lookup, a document base URL, and the display and core references captured in callInit. The int
 * constants name the system event kinds that subclasses pass to _enableSysEv.
 */
package wobs.java.player;

import com.galnotec.player.Core;
import com.galnotec.player.Display;
import com.galnotec.player.Resource;
import com.galnotec.player.Wob;

import java.applet.Applet;
import java.io.DataInputStream;
import java.net.URL;

public abstract class JavaWob extends Wob
{
	private String[] portNames;

	/**
	 * Set by destroy; subclasses can test it.
	 */
	protected boolean destroyed=false;


	public static final int FRAME=0;
	public static final int START=1;
	public static final int STOP=2;
	public static final int KEY=3;

	public Resource get(String name)
	{
		return getCore().getResourceManager().getResource(name);
	}

	public void destroy()
	{
		destroyed=true;
	}

	public URL getDocumentBase()
	{
		// Inside an applet this returns the page's base URL; otherwise it builds a fixed URL and
		// returns null if that URL cannot be parsed.
		if (getCore().getDisplay() instanceof Applet)
		return ((Applet)getCore().getDisplay()).getDocumentBase();
		else
		{
			try
			{
				return new URL(decode(""));
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}
	}

	public Display display;
	public Core core;
	public void init()
	{
	}

	public void callInit()
	{
		// Store display and core references before the init runs
		display=getCore().getDisplay();
		core=getCore();
		super.callInit();
	}

	public void presentationStarted()
	{
	}

	//-------------------------------------------
	// Data
	//-------------------------------------------

	public final void readData(DataInputStream i)
	{
		try
		{
			// The format is a short count followed by that many UTF names; the method is final, so
			// every subclass shares this port table layout.
			portNames=new String[i.readShort()];

			for (short index=0;index<portNames.length;index++)
				portNames[index]=i.readUTF();
		}
		catch (Exception e)	{e.printStackTrace();}
	}
	private final int portIndex(String n)
	{
		// Linear search in which the first match wins for duplicate names: with names {"A","B"},
		// "B" gives 2 and an unknown name gives 0. readData must have run first.
		for (int i=0;i<portNames.length;i++)
			if (portNames[i].equals(n))
				return i+1; // The first port is 1, not 0

		return 0;
	}

	// Galnotec methods
	//------------------------------

	public void sendPulse(String p)
	{
		sendPulse(portIndex(p));
	}

	public void sendNumber(String p,double v)
	{
		sendNumber(v,portIndex(p));
	}

	public void sendBoolean(String p,boolean v)
	{
		sendBoolean(v,portIndex(p));
	}

	public void sendText(String p,String v)
	{
		sendText(v,portIndex(p));
	}

	public void send2DNumber(String p,double x,double y)
	{
		super.sendNumber2D(x,y,portIndex(p));
	}

	public void sendColor(String p,int v)
	{
		super.sendColor(v,portIndex(p));
	}

	// XOR-decodes a stored string with a repeating five-value key
	private static String decode(String s)
	{
		char[] chars=s.toCharArray();
		int length=chars.length;
		for (int i=0;i<length;i++)
		{
			int key;
			switch (i%5)
			{
				case 0: key=60; break;
				case 1: key=122; break;
				case 2: key=77; break;
				case 3: key=86; break;
				default: key=59; break;
			}
			chars[i]=(char)(chars[i]^key);
		}
		return new String(chars);
	}
}
