/*
 * Stores a list of colors, a fade time and a startup-push flag that defaults to true. Its
 * protected accessors assign fields directly, with no undo or change events. writeExternal writes
 * superclass state and then the Vector as one serialized object, the fade time and the flag.
 * readExternal reads the flag only for component version 1.1 or later. writeData emits a compact
 * form: the count, one int per color, the fade time and the flag.
 */
package wobs.colorarray;

import com.galnotec.project.Project;
import com.galnotec.project.WobProperties;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class ColorArrayProperties extends WobProperties {

	static final long serialVersionUID = -29832146210985731L;
	private Vector colors;
	private double fadeTime;
	private boolean startupPush;
	
	
	public ColorArrayProperties() {
		this.colors = new Vector();
		startupPush = true;
	}
	
	protected Vector getColors() {
		return colors;
	}

	protected void setColors(Vector colors) {
		// Stores the given Vector itself rather than a copy.
		this.colors = colors;
	}

	protected double getFadeTime() {
		return fadeTime;
	}

	protected void setFadeTime(double fadeTime) {
		this.fadeTime = fadeTime;
	}

	protected boolean isStartupPush() {
		return startupPush;
	}

	protected void setStartupPush(boolean startupPush) {
		this.startupPush = startupPush;
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		try {
			ObjectOutputStream dos = (ObjectOutputStream)out;
			super.writeExternal(dos);

			dos.writeObject(colors);
			dos.writeDouble(fadeTime);
			dos.writeBoolean(startupPush);
		}
		catch(Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		}
	}
	/* (non-Javadoc)
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	public void readExternal(ObjectInput in) {
		try {
			ObjectInputStream dis = (ObjectInputStream)in;
			super.readExternal(dis);

			// Elements must be Color objects, because writeData casts each one.
			colors = (Vector)dis.readObject();
			fadeTime = dis.readDouble();
			// Data from before 1.1 has no flag, so the constructor's true remains.
			if( Project.getLoadingWobVersion(decryptString("")) >= 1.1 ) {
				startupPush = dis.readBoolean();
			}
			
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	
	public void writeData(java.io.DataOutputStream os) {
		try {
			// The count comes first so a reader knows how many color ints follow.
			os.writeInt(colors.size());
			for (Enumeration e = colors.elements(); e.hasMoreElements();) {
				int clrRGB = ((Color)e.nextElement()).getRGB();
				os.writeInt(clrRGB);
			}
			// The fade time is scaled and truncated before being written as a float, for example
			// 1.2345 becomes 1234 and is written as 1234.0.
			os.writeFloat((int)(this.fadeTime*1000));
			
			os.writeBoolean(this.startupPush);
		}	
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	// XOR cipher to obfuscate strings
	private static String decryptString(String encrypted) {
		
		char[] data = encrypted.toCharArray();
		
		final char[] keys = { 67, 51, 1, 103, 13 };
				
		for(int i=0, n=data.length; i < n; i++) {
			data[i] ^= keys[i % keys.length];
		}
		
		return new String(data);
	}

}
