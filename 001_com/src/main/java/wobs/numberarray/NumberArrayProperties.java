/*
 * Keeps a list of numbers and a startup-push flag for a number array wob. The Vector holds its
 * values as strings: writing parses each element's toString as a double, and reading stores each
 * double back as its string form. writeExternal and writeData write the same count, doubles and
 * flag; writeExternal writes the superclass data first.
 */
package wobs.numberarray;

import com.galnotec.project.WobProperties;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Vector;

public class NumberArrayProperties extends WobProperties {
	static final long serialVersionUID = 4645515528049470178L;
	
	private Vector data = new Vector();
	private boolean pushAtStartup = false;
	
	public void writeExternal(ObjectOutput out) throws IOException {
		try {
			ObjectOutputStream os = (ObjectOutputStream)out;
			super.writeExternal(os);
			int sz = data.size();
			os.writeInt(sz);
			for (int i=0; i<sz; i++)
				os.writeDouble(Double.parseDouble(data.elementAt(i).toString()));
			
			os.writeBoolean(pushAtStartup);
		} catch (Exception e) {System.out.println(e); throw new IOException(e);}
	}
	
	public void readExternal(ObjectInput in) {
		try {
			ObjectInputStream is = (ObjectInputStream)in;
			super.readExternal(is);
			// setSize fills the vector with nulls up to the stored count, and the loop then
			// replaces each one.
			data.setSize(in.readInt());
			for (int i=0; i<data.size(); i++)
			{
				data.setElementAt(""+in.readDouble(), i);
			}
			pushAtStartup = is.readBoolean();
		} catch (Exception e) {System.out.println(e);}
	}
	
	public void writeData(DataOutputStream out) {
		try {
			int sz = data.size();
			out.writeInt(sz);
			for (int i=0; i<sz; i++)
				out.writeDouble(Double.parseDouble(data.elementAt(i).toString()));
			
			out.writeBoolean(pushAtStartup);
		} catch (IOException e) {}
	}
	    
	public Vector getData() {
		return data;
	}

	/**
	 * The vector passed in is kept by reference, so later changes to it show up here.
	 */
	public void setData(Vector data) {
		this.data = data;
	}
	
	   public boolean isPushAtStartup() {
		   return pushAtStartup;
	   }

	   public void setPushAtStartup(boolean pushAtStartup) {
		   this.pushAtStartup = pushAtStartup;
	   }
	    

}
