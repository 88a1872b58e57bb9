package wobs.tradiobutton.player;

import com.galnotec.player.Wob;

import java.util.Enumeration;

import wflet.ComponentInterface;

import wobs.tcomponent.player.TComponentWob;

/**
 * A radio button.
 */
public class TRadioButtonWob extends TComponentWob implements ComponentInterface {

	// Overrides

	public void init() {
		super.init();

		thinlet
				.setMethod(component, decodeString(""), decodeString(""), this, this); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String[] getSubmitValues() {
		if (thinlet.getBoolean(component, decodeString("")) || //$NON-NLS-1$
				submitValue != null) { // Nothing to submit only when not selected
										// and no submit value is defined
			return new String[] { submitValue };
		}
		else {
			return null;
		}
	}

	public void setSelected(boolean on) {
		if (visible != on) {
			visible = on;

			thinlet.setBoolean(component, decodeString(""), visible); //$NON-NLS-1$

			if (on) {
				sendPulse(1);
			}
			else {
				sendPulse(2);
			}
			repaint();
		}
	}

	/**
	 * Interface from Thinlet (set with setMethod).
	 * 
	 * @param on
	 */
	public void handleAction(boolean on) {
		setSelected(on);

		if (!label.equals("") && on) { // Enforce "only one
										// can be selected
										// at a time" rule.
			Enumeration en = getParent().getChildren();

			while (en.hasMoreElements()) {
				Wob nextWob = (Wob) en.nextElement();

				if (nextWob instanceof TRadioButtonWob && nextWob != this) {
					TRadioButtonWob that = (TRadioButtonWob) nextWob;

					if (that.label.equals(label)) {
						that.setSelected(false);
					}
				}
			}
		}
	}

	public void processInportEvent(Wob wob, int value) {
		if (value == 3) {
			setSelected(true);
		}
		else if (value == 4) {
			setSelected(false);
		}

		super.processInportEvent(wob, value);
	}

	/**
	 * Very basic encoding that prevents Strings from being revealed by casual
	 * inspection of the class file.
	 * 
	 * @param src
	 * @return Decoded String.
	 */
	private static String decodeString(String src) {
		char[] dst = src.toCharArray();

		for (int i = 0, limit = dst.length; i < limit; ++i) {
			int key;
			switch (i % 5) {
				case 0:
					key = 5;
					break;
				case 1:
					key = 69;
					break;
				case 2:
					key = 84;
					break;
				case 3:
					key = 109;
					break;
				default:
					key = 1;
					break;
			}
			dst[i] ^= key;
		}

		return new String(dst);
	}

}
