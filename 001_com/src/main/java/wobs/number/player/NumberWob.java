/*
 * Holds one double that wobs pass between them: inport 1 copies another number wob's value, inport
 * 2 sends the current value out on port 1, and inport 3 parses text from a text wob. readData
 * loads the value and a startup flag, and _presentationStarted sends the value only when that flag
 * is set.
 */
package wobs.number.player;

import com.galnotec.player.Wob;

import java.io.DataInputStream;

import wobs.text.player.TextWob;

public class NumberWob extends Wob {
	
	public double _value;
	
	private boolean pushAtStartup = false;
		
	public NumberWob() {
		super();
	}
	
	public NumberWob(double value) {
		super();
		_value = value;
	}

	
	public double getValue(){
		return _value;
	}
	
	public void _presentationStarted() {
		if (pushAtStartup)
			sendValue();
	}
	
	public String toString(){
		return _value + "";
	}
	
	private void sendValue() {
		sendNumber(_value, 1);
	}
	
	public void processInportEvent(Wob wob, int inport) {
		if (inport == 1)
			_value = ((NumberWob)wob)._value;
		else if (inport == 2)
			sendValue();
		else if (inport == 3) //string inport
		{
			// Text that does not parse as a double leaves _value unchanged.
			try {_value = new Double(((TextWob) wob)._value).doubleValue();} catch (Exception e) {}
		}
	}
	
	public void readData(DataInputStream dis) {
		try {
			_value = dis.readDouble();
			pushAtStartup = dis.readBoolean();
		} catch (Exception e) {e.printStackTrace();}
	}
	
}
