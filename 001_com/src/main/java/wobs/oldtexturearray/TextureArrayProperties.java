/*
 * Editor-side properties for a texture array, adding a startup push flag (default true) to the
 * base properties. Externalization writes the base state and then the flag, and reading follows
 * the same order. writeData writes only the flag, which TextureArrayWob reads as its single field.
 * init sets an argument id on outgoing port 1 of the model.
 */
package wobs.oldtexturearray;

import com.galnotec.project.WobProperties;

import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class TextureArrayProperties extends WobProperties implements Externalizable
{
	static final long serialVersionUID = 1640640765432657521L;
	private boolean startupPush=true;
	
	public TextureArrayProperties()
	{
		super();
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	public void writeExternal(ObjectOutput out) throws IOException
	{
		try
		{
			// Both casts require an ObjectOutputStream. Any failure here, including a failed cast,
			// is printed and rethrown wrapped in an IOException.
			super.writeExternal((ObjectOutputStream)out);
			((ObjectOutputStream)out).writeBoolean(startupPush);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw new IOException(ex);
		}
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	public void readExternal(ObjectInput in)
	{
		try
		{
			super.readExternal((ObjectInputStream)in);
			// Read after the base state, matching the order writeExternal uses.
			this.startupPush=((ObjectInputStream)in).readBoolean();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			if (!decode("").equals(ex.getMessage())) ex.printStackTrace();
		}
	}
	
	public void init()
	{
    	this._getWobModel().getOutPorts().getOriginalPort((byte)1).setArgID(decode(""));
	}
	
	public void writeData(DataOutputStream out)
	{
		try
		{
			// This is the only value written, so the player side reads exactly one boolean.
			out.writeBoolean(startupPush);
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}
	}

	/** Decodes a string stored XOR-encoded with a repeating five-value key. */
	private static String decode(String encoded)
	{
		char[] chars=encoded.toCharArray();
		for(int i=0;i<chars.length;i++)
		{
			int key;
			switch(i%5)
			{
				case 0:
					key=111;
					break;
				case 1:
					key=46;
					break;
				case 2:
					key=8;
					break;
				case 3:
					key=85;
					break;
				default:
					key=45;
			}
			// Each char is XORed with a key picked by its index modulo 5, and the key cycle
			// restarts every five characters.
			chars[i]=(char)(chars[i]^key);
		}
		return new String(chars);
	}

}
