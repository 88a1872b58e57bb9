/*
 * Player-side slider that registers itself with thinlet as the handler for its widget, sends each
 * slider action as a number on output 1 and reports the current integer as its submit value.
 * Inport signals 1 and 2 update minValue and maxValue, and signal 3 moves the slider, re-sends and
 * repaints; every signal is then passed to the superclass.
 */
package wobs.tslider.player;

import com.galnotec.player.Wob;

import wflet.ComponentInterface;

import wobs.number.player.NumberWob;
import wobs.tcomponent.player.TComponentWob;

public class TSliderWob extends TComponentWob implements ComponentInterface {
	
	public void init() {
		super.init();
		thinlet.setMethod(component, s(""), s(""), this, this);
	}
	
	public void handleAction(int value) {
		sendNumber(value, 1);
	}
	
	public String[] getSubmitValues() {
		int value = thinlet.getInteger(component, s(""));
		return new String[] {value + ""};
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
			// Only a changed value is stored and re-sent, so a connected wob echoing the same
			// number back does not cause a repeated send.
			if (value != stepValue) {
				stepValue = value;
				thinlet.setInteger(component, s(""), stepValue);
				handleAction(stepValue);
				repaint();
			}
		}
		super.processInportEvent(outWob, signalIdx);
	}

	private static String s(String javaString) {
		char[] chars = javaString.toCharArray();
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			char c = chars[i];
			// Each character is XORed with one of five fixed values chosen by its index mod 5, so
			// index 7 uses the third value; the result has the same length as the input.
			int ix = i % 5;
			chars[i] = (char)(c ^
					(ix == 0 ? 104 :
					ix == 1 ? 23 :
					ix == 2 ? 72 :
					ix == 3 ? 17 :
					56));
		}
		return new String(chars);
	}
}
