/*
 * Keeps no settings of its own. After the superclass state, writeExternal writes an empty UTF
 * string and the boolean true. readExternal reads and discards a string and a boolean in that
 * order, which keeps the stream aligned with what was written. writeData writes nothing for the
 * player.
 */
package wobs.time;

import com.galnotec.project.WobProperties;

import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class TimeProperties extends WobProperties implements Externalizable {

	static final long serialVersionUID = -6595976720712897803L;

	public void writeExternal(ObjectOutput out) throws IOException {
		try {
			ObjectOutputStream objStream = ((ObjectOutputStream) out);
			super.writeExternal(objStream);

			objStream.writeUTF("");
			
			objStream.writeBoolean(true);

		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		}
	}

	public void readExternal(ObjectInput in) {
		try {
			ObjectInputStream objStream = ((ObjectInputStream) in);
			super.readExternal(objStream);
			
			objStream.readUTF();
			
			objStream.readBoolean();
			
		} catch (Exception e) {
			e.printStackTrace();
			// The trace has already been printed once above. This compares the exception message
			// with a decoded string and prints the trace a second time when they differ.
			if (!decode("").equals(e.getMessage()))
				e.printStackTrace();
		}
	}

	public void writeData(DataOutputStream dout) {
	}
	
	/*
	* Reverses the XOR obfuscation of a string literal
	*/
	private static String decode(String crypted) {
		char decrypted[] = crypted.toCharArray();
		int len = crypted.length();
		int c;
		for (int i = 0; i < len; i++) {
			// The key depends only on the index mod 5; index 5 wraps back to 107.
			c = i % 5;
			switch (c) {
				case 1:
					c = 109;
					break;
				case 2:
					c = 123;
					break;
				case 3:
					c = 108;
					break;
				case 4:
					c = 79;
					break;
				case 0:
					c = 107;
					break;
			}
			decrypted[i] = (char) (decrypted[i] ^ c);
		}
		return new String(decrypted);
	}
}
