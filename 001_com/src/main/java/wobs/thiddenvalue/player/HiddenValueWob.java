/*
 * Holds one key and value that are submitted as a single name/value pair. Both come from the data
 * stream and can be replaced at run time from a TextWob's value on inport 1 (key) or inport 2
 * (value).
 */
package wobs.thiddenvalue.player;

import com.galnotec.player.Wob;

import java.io.DataInputStream;

import wobs.text.player.TextWob;

public class HiddenValueWob extends Wob{

	public String key;
	public String value;

	public String toString() {
		return key + "=" + value;
	}
	
	public String getSubmitName() {
		return key;		
	}

	public String[] getSubmitValues() {
		return new String[] { value };
	}

	public void processInportEvent(Wob wob, int portId) {
		if(portId == 1) {
			key = ((TextWob)wob).getValue();
		} else if(portId == 2) {
			value = ((TextWob)wob).getValue();
		}
	}

	public void readData(DataInputStream stream) {
		try {
			key = stream.readUTF();
			value = stream.readUTF();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
