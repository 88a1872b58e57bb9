/*
 * Holds one boolean: inport 1 copies the value of the sending wob, which must be a BoolWob,
 * without passing it on; inport 2 sends the held value.
 */
package wobs.bool.player;

import com.galnotec.player.Wob;

import java.io.DataInputStream;

public class BoolWob extends Wob {
	
	public boolean _value;
	
	private boolean pushAtStartup = false;
	
	public void _presentationStarted() {
		if (pushAtStartup)
			sendValue();
	}
	
	private void sendValue() {
		sendBoolean(_value, 1);
	}
	
	public void processInportEvent(Wob wob, int inport) {
		if (inport == 1)
			_value = ((BoolWob)wob)._value;
		else if (inport == 2)
			sendValue();
	}
	
	public void readData(DataInputStream dis) {
		try {
			// The stream holds the value first, then the startup flag.
			_value = dis.readBoolean();
			pushAtStartup = dis.readBoolean();
		} catch (Exception e) {e.printStackTrace();}
	}
	
}
