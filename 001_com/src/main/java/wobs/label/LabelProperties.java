/*
 * Keeps the text of a label Wob and moves it through two formats. writeExternal and readExternal
 * handle object serialization, with the label following the superclass state. writeData emits only
 * the label, as one UTF string for the player.
 */
package wobs.label;

import com.galnotec.project.WobProperties;

import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class LabelProperties extends WobProperties implements Externalizable {
	static final long serialVersionUID = -3545604636541156L; 
	/**
	 * The default comes from Messages, so a missing bundle key yields the key wrapped in
	 * exclamation marks instead of an exception.
	 */
	private String label=Messages.getString(decode(""));
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label=label;
	}
	
	/**
	 * @see com.galnotec.project.WobProperties#writeExternal(ObjectOutput)
	 */
	public void writeExternal(ObjectOutput stream) throws IOException {
		try {
			// Any ObjectOutput that is not an ObjectOutputStream fails this cast; the exception is
			// caught below and rethrown as IOException.
			ObjectOutputStream ostream=(ObjectOutputStream)stream;
			super.writeExternal(ostream);
			// Written after the superclass fields; readExternal must read in this same order.
			ostream.writeUTF(label);
		} catch (Exception e) {
			e.printStackTrace();	
			throw new IOException(e);
		}	
	}
	
	/**
	 * @see com.galnotec.project.WobProperties#readExternal(ObjectInput)
	 */
	public void readExternal(ObjectInput stream)  {
		try {
			ObjectInputStream istream=(ObjectInputStream)stream;
			super.readExternal(istream);
			// If any earlier step throws, label keeps its prior value.
			label=istream.readUTF();
		} catch (Exception e) {
			// Exceptions never propagate from here; the trace is skipped only when the message
			// equals the decoded constant.
			if(!decode("").equals(e.getMessage())) e.printStackTrace();	
		}	
	}

	/**
	 * @see com.galnotec.project.WobProperties#writeData(DataOutputStream)
	 */
	public void writeData(DataOutputStream dataStream) {
		try {
			// LabelWob.readData reads this back with a single readUTF.
			dataStream.writeUTF(label);
		} catch (IOException e1) {
			e1.printStackTrace();	
		}	
	}
	
	/**
	 * XORs each char with one of five keys picked by index mod 5; index 7, for example, uses the
	 * third key.
	 */
	private static String decode(String s) {
		char[] c=s.toCharArray();
		char key='0';
		for(int i=0,l=c.length;i<l;i++) {
			switch(i%5) {
				case 0:key=0x21;break;
				case 1:key=0x3B;break;
				case 2:key=0x1A;break;
				case 3:key=0x04;break;
				default:key=0x75;
			}		
			c[i]=(char)(c[i]^key);
		}
		return new String(c); 
	}

}
