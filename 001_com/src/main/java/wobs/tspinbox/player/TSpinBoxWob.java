/*
 * Player-side spin box whose current number lives as text in the thinlet widget. init shows the
 * integer last read by readData, or 0 if none was read. User actions parse the text as a double
 * and send it on output 1. Inport signal 3 rewrites the text and re-sends only when the number
 * differs. Signal 4 reads the text back and sends it on output 4.
 */
package wobs.tspinbox.player;

import com.galnotec.player.Wob;

import java.io.DataInputStream;

import wflet.ComponentInterface;

import wobs.number.player.NumberWob;
import wobs.tcomponent.player.TComponentWob;

public class TSpinBoxWob extends TComponentWob implements ComponentInterface {
	/**
	 * Initial value from the execution data; it is read only by init.
	 */
	private int value;
	
	public void init() {
		super.init();
		thinlet.setMethod(component, s(""), s(""), this, this);
		thinlet.setInteger(component, s(""), value);
	}
	public String[] getSubmitValues() {
		return new String[] {thinlet.getString(component, s(""))};
	}
	public void handleAction(String value) {
		try {
			// Parsing as a double lets decimal text such as "2.5" go out unchanged; text that
			// fails to parse only prints a trace and sends nothing.
			sendNumber(Double.parseDouble(value), 1);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void processInportEvent(Wob outWob, int signalIdx) {
		if (signalIdx == 1) {
			minValue = (int) ((NumberWob) outWob).getValue();
			thinlet.setInteger(component, s(""), stepValue);
			repaint();
		} else if (signalIdx == 2) {
			maxValue = (int) ((NumberWob) outWob).getValue();
			thinlet.setInteger(component, s(""), stepValue);
			repaint();
		} else if (signalIdx == 3) {
			int value = (int) ((NumberWob) outWob).getValue();
			// Stays 0 when the text is not an integer, so an incoming 0 is then neither written
			// nor sent.
			int oldValue = 0;
			try {
				oldValue = Integer.parseInt(thinlet.getString(component, s("")));
			} catch(Exception e) {
				e.printStackTrace();
			}
			if (value != oldValue) {
				thinlet.setString(component, s(""), value + "");
				handleAction(value + "");
				repaint();
			}
		} else if (signalIdx == 4) {
			// Falls back to 0 when the text does not parse as an integer, so empty text sends 0 on
			// output 4.
			int value = 0;
			try {
				value = Integer.parseInt(thinlet.getString(component, s("")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			sendNumber(value, 4);
		}
		super.processInportEvent(outWob, signalIdx);
	}
	
	public void readData(DataInputStream in) {
		try {
			super.readData(in);
			value = in.readInt();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	private static String s(String javaString) {
		char[] chars = javaString.toCharArray();
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			char c = chars[i];
			int ix = i % 5;
			chars[i] = (char)(c ^
					(ix == 0 ? 61 :
					ix == 1 ? 107 :
					ix == 2 ? 33 :
					ix == 3 ? 91 :
					95));
		}
		return new String(chars);
	}
}
