/*
 * Holds one radio-button mode's enabled flag, icon and label resource names and text image, plus
 * its index and owning RadioButtonProperties. Applying a file registers it as a player resource
 * with id index+1 for the icon or index+10 for the label, and keeps the returned name. Applying
 * null removes that resource and clears the name.
 */
package wobs.radiobutton;

import com.galnotec.gui.textimage.TextImage;

import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class RadioButtonModeData implements Externalizable{

	static final long serialVersionUID = 10346329441153243L;
	
	private RadioButtonProperties radioButtonProperties;
	private String iconFileName="", labelFileName="";
	private TextImage textImageData;
	private boolean isEnabled;
	private int index;

	public RadioButtonModeData(RadioButtonProperties radioButtonProperties, boolean enabled, int index) {
		isEnabled=enabled;
		this.radioButtonProperties=radioButtonProperties;
		this.index=index;
	}

	/**
	 * Externalizable needs a public no-arg constructor; readExternal then fills the fields.
	 */
	public RadioButtonModeData() {
	}

	public TextImage getTextImageData() {
		return textImageData;
	}
	
	public void setTextImageData(TextImage textImageData) {
		this.textImageData=textImageData;
	}
	
	public void setEnabled(boolean isEnabled) {
		this.isEnabled=isEnabled;
	}
	
	public boolean isEnabled() {
		return isEnabled;
	}
	
	public String getIconFileName() {
		return iconFileName;
	}
	
	public String getLabelFileName() {
		return labelFileName;
	}
	
	public void applyIconFile(File file) {
		// For index 2 the icon uses id "3", while applyLabelFile uses "12".
		if (file!=null) iconFileName=radioButtonProperties.addPlayerResource(file, (index+1)+"", true, 1).getName();
		else {
			radioButtonProperties.removePlayerResourceById((index+1)+"");
			iconFileName="";
		}
	}
	
	public void applyLabelFile(File file) {
		if (file!=null) labelFileName=radioButtonProperties.addPlayerResource(file, (index+10)+"", true, 1).getName();
		else {
			radioButtonProperties.removePlayerResourceById((index+10)+"");
			labelFileName="";
		}
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		try {
			// Any failure, including a stream that is not an ObjectOutputStream, is printed and
			// rethrown as IOException.
			ObjectOutputStream stream=(ObjectOutputStream)out;

			stream.writeObject(radioButtonProperties);
			stream.writeUTF(iconFileName);
			stream.writeUTF(labelFileName);
			stream.writeObject(textImageData);
			stream.writeBoolean(isEnabled);
			stream.writeInt(index);

		} catch(Exception ex) {
			ex.printStackTrace();
			throw new IOException(ex);
		}
	}

	public void readExternal(ObjectInput in) {
		try {
			// Reads in the same order writeExternal writes. A failure is swallowed and leaves the
			// later fields unchanged; its stack trace is printed unless its message equals the
			// decoded constant.
			ObjectInputStream stream=(ObjectInputStream)in;
			
			radioButtonProperties=(RadioButtonProperties)stream.readObject();
			iconFileName=stream.readUTF();
			labelFileName=stream.readUTF();
			textImageData=(TextImage)stream.readObject();
			isEnabled=stream.readBoolean();
			index=stream.readInt();

		} catch(Exception ex) {
			if (!decodeString("").equals(ex.getMessage()))
				ex.printStackTrace();
		}
	}
	
	/**
	 * Same XOR transform with its own five values, cycled by index.
	 */
	private static String decodeString(String codedString) {
		char[] chars=codedString.toCharArray();
		int len=chars.length;
		for (int i=0;i<len;i++) {
			int pos=i;
			char c=chars[pos];
			int rand;
			switch (i%5) {
				case 0:
					rand=102;
					break;

				case 1:
					rand=120;
					break;

				case 2:
					rand=117;
					break;

				case 3:
					rand=10;
					break;

				default:
					rand=17;
					break;
			}
			chars[pos]=(char)(c^rand);
		}
		return new String(chars);
	}
}
