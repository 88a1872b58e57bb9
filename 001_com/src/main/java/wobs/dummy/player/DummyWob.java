/*
 * Forwards whatever arrives on inlets 1 to 6 to the outlet with the same number, casting the
 * source wob to the type each inlet carries; inlets 20 and 21 switch forwarding on and off, and
 * while it is off all data is dropped.
 */
package wobs.dummy.player;

import com.galnotec.player.Wob;

import wobs.bool.player.BoolWob;
import wobs.color.player.ColorWob;
import wobs.number.player.NumberWob;
import wobs.number2d.player.Number2DWob;
import wobs.text.player.TextWob;

/**
 * @wob
 */
public class DummyWob extends Wob {

	private boolean enabled = true;

	public void processInportEvent(Wob node, int nr) {
		// handle enable/disable
		if (nr == 20) {
			enabled = true;
		} else if (nr == 21) {
			enabled = false;
		}
		// pass on all incoming data as is
		else if (enabled) {
			if (nr == 1) {
				sendPulse(1);
			} else if (nr == 2) {
				sendNumber(((NumberWob)node)._value, 2);
			} else if (nr == 3) {
				sendBoolean(((BoolWob)node)._value, 3);
			} else if (nr == 4) {
				sendText(((TextWob)node)._value, 4);
			} else if (nr == 5) {
				sendNumber2D(((Number2DWob)node)._x, ((Number2DWob)node)._y, 5);
			} else if (nr == 6) {
				sendColor(((ColorWob)node)._color, 6);
			}
		}
	}
}
