/*
 * Player-side texture array that reads one startup flag. When the flag is set, it sends to a
 * referenced wob at presentation start. On any input event it reads an index from the sender,
 * shows that image in a referenced image array and sends to the same target.
 */
package wobs.oldtexturearray.player;

import com.galnotec.player.Wob;

import java.io.DataInputStream;

import wobs.imagearray.player.ImageArrayWob;
import wobs.number.player.NumberWob;

public class TextureArrayWob extends Wob
{
	boolean pushOnStart;
	
	public TextureArrayWob()
	{
		super();
	}

	public void _presentationStarted()
	{
		if(pushOnStart)
		{
			send(this._getRef((byte)0)._getRef((byte)1), (byte)1);
		}
	}
	public void processInportEvent(Wob sender, int inPortID)
	{
		ImageArrayWob imgArray=(ImageArrayWob)this._getRef((byte)0)._getRef((byte)1)._getRef((byte)0);
		// The cast truncates toward zero, so a value of 2.7 selects image 2.
		int idx=(int)((NumberWob)sender).getValue();
		imgArray.showImg(idx);
		send(this._getRef((byte)0)._getRef((byte)1), (byte)1);
	}
	public void readData(DataInputStream in)
	{
		try
		{
			pushOnStart=in.readBoolean();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
}
