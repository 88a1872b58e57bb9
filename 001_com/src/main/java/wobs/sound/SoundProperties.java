/*
 * Holds the name of the sound file registered as a player resource and carries it through project
 * serialization and into the player data. init registers a default file from the wob's resources
 * only while no name is set. importFile replaces the name with the one returned for a chosen file.
 */
package wobs.sound;

import com.galnotec.WobHandler;
import com.galnotec.project.WobProperties;

import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

/**
 * Stores the file name of the sound resource
 *
 */
public class SoundProperties extends WobProperties implements Externalizable {
	
	/**
	 * A fixed UID lets stored projects deserialize across changes to this class.
	 */
	static final long serialVersionUID = 8560439599735277890L;
	
	private String fileName=null;
	
	public void init() {
   	if (fileName==null) {
   		fileName=addPlayerResource(WobHandler.getWobResourceAsFile(_getWobModel().getId(),decodeString("")),"",true,1).getName();
   	}
 	}   
     
    public void writeExternal(ObjectOutput out) throws IOException {
    	try {
    		ObjectOutputStream o=(ObjectOutputStream)out;
            super.writeExternal(o);
            // readExternal must read the superclass state and then fileName, in this same order.
            o.writeObject(fileName);
    	} catch (Exception e) {
    		System.out.println(decodeString("")+e);
    		throw new IOException(e);
    	}
    }
    
	public void readExternal(ObjectInput in) {
		try {
			ObjectInputStream o=(ObjectInputStream)in;
	        super.readExternal(o);
	        fileName=(String)(o.readObject());
		} catch (Exception e) {
			System.out.println(decodeString("")+e);
			// Read errors are printed and swallowed, leaving fileName as it was. The stack trace
			// is skipped only when the message equals one decoded string.
			if (!decodeString("").equals(e.getMessage())) e.printStackTrace();
		}
    }
	
	public void importFile(File f) {
		fileName=addPlayerResource(f,"",true,1).getName();
	}
	
	public void writeData(DataOutputStream out) {
        try {
        	out.writeUTF(fileName);
        }
        catch (IOException e) {
        	System.out.println(e);
        }
	}
	
	public String getFileName() {
		return fileName;
	}
	
	   /**
	    * Uses the same index-modulo-5 XOR scheme as in Messages, with different constants.
	    */
	   private static String decodeString(String str) {
	    	
	    	char data[] = str.toCharArray();
	    	int mul=data.length;
	    	for (int i = 0; i<mul; i++) {
	    		int t = i%5;
	    		int a1 = 0x3c;
	    		if (t == 1)
	    			a1 = 0x53;
	    		 else
	    		if (t == 2)
	    			a1 = 0x7a;
	    		 else
	    		if (t == 3)
	    			a1 = 0x22;
	    		 else
	    		if (t > 3)
	    			a1 = 0x2e;
	    		data[i] ^= a1;
	    	}
	    	return new String(data);
	    }
    
}
