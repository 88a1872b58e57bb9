/*
 * Player-side item that can belong to a list. readData reads a notify flag and an index after the
 * component data. The first player event may send output 1, and after that the item stops
 * receiving those events. Inports 3 and 4 set a boolean attribute on the component and let the
 * list react. Inport 5 removes the item from its list, and every inport is then also passed to the
 * superclass.
 */
package wobs.titem.player;

import com.galnotec.player.PlayerEvent;
import com.galnotec.player.Wob;

import java.io.DataInputStream;

import wflet.ComponentInterface;

import wobs.tcomponent.player.TComponentWob;
import wobs.tlist.player.TListWob;

public class TItemWob extends TComponentWob implements ComponentInterface {
	
	TListWob tList = null;
	
	private boolean notifyOnPlayerEvent;
	private int index;

	public void init()
	{
		enableEvents(-2147483648L);
	}

	protected void processPlayerEvent(PlayerEvent event)
	{
		if(notifyOnPlayerEvent)
		{
			send(this, 1);
		}
		// Turning the same mask off after the first event means the notice is sent at most once.
		disableEvents(-2147483648L);
	}

	public int getIndex()
	{
		return index;
	}

	public void setTList(TListWob list)
	{
		tList = list;
	}

	public void processInportEvent(Wob wob, int port)
	{
		if(port == 2)
		{
			// Output 1 is sent here only when the item has no list.
			if(tList == null)
				send(this, 1);
		}
		else if(port == 3)
		{
			if(tList != null)
			{
				thinlet.setBoolean(component, convertChars(""), true);
				tList.handleAction();
			}
		}
		else if(port == 4)
		{
			if(tList != null)
			{
				thinlet.setBoolean(component, convertChars(""), false);
				tList.handleAction();
			}
		}
		else if(port == 5)
		{
			if(tList != null)
			{
				tList.removeItem(this);
				// The item is removed from the list before the reference is cleared, so a second
				// port 5 does nothing.
				tList = null;
			}
		}
		super.processInportEvent(wob, port);
	}

	public void readData(DataInputStream in)
	{
		try
		{
			super.readData(in);
			notifyOnPlayerEvent = in.readBoolean();
			index = in.readInt();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private static String convertChars(String str)
	{
		char[] chars = str.toCharArray();
		for(int i = 0, len = chars.length; i < len; i++)
		{
			chars[i] ^=  ((i%5)==0?54:(i%5)==1?48:(i%5)==2?59:(i%5)==3?77:15);			
		}
		return new String(chars);
	}

}
