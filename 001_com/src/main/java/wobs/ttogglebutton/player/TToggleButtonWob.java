/*
 * Player-side toggle button whose selection state is kept in the inherited `visible` field and
 * mirrored into the thinlet component. User actions and inport events 3 and 4 all go through
 * `setSelected`, which acts only on a real change: it sends pulse 1 on select and pulse 2 on
 * deselect, then repaints. A non-empty `label` works as a group key, so selecting a button
 * deselects its siblings that have the same label.
 */
package wobs.ttogglebutton.player;

import com.galnotec.player.Wob;

import java.util.Enumeration;

import wflet.ComponentInterface;

import wobs.tcomponent.player.TComponentWob;

public class TToggleButtonWob extends TComponentWob implements ComponentInterface {

	public void init() {
		super.init();
		thinlet.setMethod(component, decode(""), decode(""), this, this);
	}

	public String[] getSubmitValues() {
		// `submitValue` is submitted only while the component's boolean is true; otherwise `null`
		// is returned.
		if (thinlet.getBoolean(component, decode("")))
			return new String[] { submitValue };
		return null;
	}

	public void setSelected(boolean selected) {
		// The guard suppresses duplicate pulses and repaints, for example when an already
		// deselected sibling is deselected again.
		if (visible != selected) {
			visible = selected;
			thinlet.setBoolean(component, decode(""), visible);
			if (selected)
				sendPulse(1);
			else
				sendPulse(2);

			repaint();
		}
	}

	public void handleAction(boolean value) {
		// Group clearing happens only on selection with a non-empty label, and it runs before this
		// button's own `setSelected`, so the siblings' pulse 2 is sent before this button's pulse
		// 1.
		if (!label.equals("") && value) {
			// deselect the other buttons of the same group
			for (Enumeration e = getParent().getChildren(); e.hasMoreElements();) {
				Wob child = (Wob) e.nextElement();
				if (child instanceof TToggleButtonWob && child != this) {
					TToggleButtonWob tb = ((TToggleButtonWob) child);
					if (tb.label.equals(label)) {
						tb.setSelected(false);
					}
				}
			}
		}
		setSelected(value);
	}

	public void processInportEvent(Wob source,int number) {
		// Inport 3 selects and inport 4 deselects without clearing the group; the event is then
		// still passed to the superclass.
		if (number == 3)
			setSelected(true);
		else if (number == 4)
			setSelected(false);

		super.processInportEvent(source,number);
	}

	private static String decode(String a) {
		char[] b = a.toCharArray();
		for (int i = 0, s = b.length; i < s; i++) {
			// Each character is XORed with one of five key characters chosen by its index modulo
			// 5.
			b[i] ^= (i % 5) == 0 ? '0' : (i % 5) == 1 ? '"' : (i % 5) == 2 ? ';'
					: (i % 5) == 3 ? 'J' : 'M';
		}
		return new String(b);
	}
}
