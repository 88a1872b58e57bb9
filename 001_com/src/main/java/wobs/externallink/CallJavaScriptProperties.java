/*
 * Holds a link name and a choice index from 0 to 3 that the panel edits. writeData emits only the
 * link name to the player data stream, while saveState and loadState persist both fields in the
 * same order, so those two sequences must change together.
 */
package wobs.externallink;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CallJavaScriptProperties extends ExternalTypeProperties {

	String linkName = Messages.getString(decodeString("")); //$NON-NLS-1$
	int choice = 0;

	private static final int OPTION_0 = 0;
	private static final int OPTION_1 = 1;
	private static final int OPTION_2 = 2;
	private static final int OPTION_3 = 3;

	/**
	 * Both fields are set as given, with no range check on choice.
	 */
	public void oldVersionInit(String linkName, int choice){
		this.linkName = linkName;
		this.choice = choice;
	}

	@Override
	public ExternalTypePropertiesPanel createTypePropertiesPanel() {
		return new CallJavaScriptProperties$CallJavaScriptPropertiesPanel(this);
	}

	@Override
	public void writeData(java.io.DataOutputStream dos){
		try {
			dos.writeUTF(linkName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void saveState(ObjectOutputStream oos) {
		try {
			oos.writeUTF(linkName);
			oos.writeInt(choice);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void loadState(ObjectInputStream ois) {
		try {
			// If a read fails, the stack trace is printed and any field already read keeps its new
			// value.
			linkName = ois.readUTF();
			choice = ois.readInt();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// XOR-decodes an obfuscated string constant
	private static String decodeString(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 50; break;
				case 1: key = 62; break;
				case 2: key = 77; break;
				case 3: key = 26; break;
				default: key = 5; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}

}
