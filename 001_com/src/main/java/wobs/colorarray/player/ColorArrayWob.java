/*
 * Selects colors from a palette read by readData and sends the chosen one as an RGB int on outlet
 * 1. A number on inlet 1 picks an index: with a positive fade duration a timed fade starts from
 * the current color, otherwise the color switches and is sent at once. Each system event advances
 * a running fade and resends the current color.
 */
package wobs.colorarray.player;

import com.galnotec.player.Wob;

import java.awt.Color;
import java.awt.Event;
import java.io.DataInputStream;

import wobs.number.player.NumberWob;

/**
 * @wob
 */
public class ColorArrayWob extends Wob {

	private Color currentColor;
	private Color startColor;
	private Color targetColor;
	private float fadeDuration;
	private long fadeStartTime;
	private Color[] palette;
	private boolean fading = false;
	private boolean enabledAtStart = true;


	public void init() {
		if (enabledAtStart) {
			this._enableSysEv(1);
		}
	}

	public void _handleSysEv(Event e) {
		if (fading) {
			fade();
		}
		if (currentColor != null) {
			sendColor(currentColor.getRGB(), 1);
		}
	}

	/**
	 * Phase is elapsed milliseconds divided by fadeDuration: with 500, 250 ms in gives 0.5, so a
	 * red channel going from 0 to 200 becomes 100. At phase 1 or more the exact target is assigned
	 * and the fade ends.
	 */
	public void fade() {
		// phase between 0 and 1
		float phase = (System.currentTimeMillis() - fadeStartTime) / fadeDuration;

		if (phase < (float) 1) {
			// fading not done, interpolate between colors
			currentColor = new Color(
				(int) (startColor.getRed() + phase * (targetColor.getRed() - startColor.getRed())),
				(int) (startColor.getGreen() + phase * (targetColor.getGreen() - startColor.getGreen())),
				(int) (startColor.getBlue() + phase * (targetColor.getBlue() - startColor.getBlue()))
			);
		} else {
			// fading done, set target color and stop fading
			fading = false;
			this._disableSysEv(0);
			currentColor = targetColor;
		}
	}

	public void processInportEvent(Wob node, int inletNr) {
		if (inletNr == 1) {
			int index = (int) ((NumberWob)node)._value;
			// Out-of-range or negative indices are ignored, and the event still reaches the
			// superclass.
			if (index < palette.length && index >= 0) {
				if (fadeDuration > 0) {
					// initialize fading from currentColor to selected palette color
					fading = true;
					startColor = currentColor;
					targetColor = new Color(palette[index].getRGB());
					fadeStartTime = System.currentTimeMillis();
					this._enableSysEv(0);
				} else {
					// set the selected palette color without fading
					currentColor = new Color(palette[index].getRGB());
					sendColor(currentColor.getRGB(), 1);
				}
			}
		}
		super.processInportEvent(node, inletNr);
	}

	public void readData(DataInputStream dis) {
		try {
			palette = new Color[dis.readInt()];
			for (int i = 0; i < palette.length; i++) {
				palette[i] = new Color(dis.readInt());
			}
			if (palette.length > 0) {
				currentColor = palette[0];
			}
			fadeDuration = dis.readFloat();
			enabledAtStart = dis.readBoolean();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
