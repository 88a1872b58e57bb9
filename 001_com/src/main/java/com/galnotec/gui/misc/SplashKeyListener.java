/*
 * Feeds key presses on the splash window into two buffers. inputBuffer is matched against the
 * splash's codes to toggle a feature mode. typedText drives paint and is reset once it passes four
 * characters.
 */
package com.galnotec.gui.misc;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Key listener for the splash.
 */
final class SplashKeyListener extends KeyAdapter {
	final SplashWindow splash;
	SplashKeyListener(SplashWindow splash){
		this.splash = splash;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// collect typed characters for the feature mode codes
		splash.inputBuffer += e.getKeyChar();

		// A code matches only when the whole buffer equals it, and a match calls
		// toggleFeatureMode, which also clears the buffer.
		for(int i = 0; i < splash.secretCodes.length; i++){
			if(splash.secretCodes[i].equals(splash.inputBuffer)){
				splash.toggleFeatureMode(splash.inputBuffer);
			}
		}

		// Once typedText equals the decoded string, ignoring case, further keys are not appended
		// to it.
		if (!splash.typedText.equalsIgnoreCase(decode(""))) {
			splash.typedText += e.getKeyChar();
		}

		splash.repaint();

		// After a fifth character is added the text is cleared, so it never holds more than five
		// characters.
		if (splash.typedText.length() > 4) {
			splash.typedText = "";
		}
	}

	// decodes a string
		private static String decode(String text) {
		char[] temp = text.toCharArray();
		for (int i = 0, len = temp.length; i < len; i++) {
			char c = temp[i];
			int decoder = 0x3d;
			switch (i % 5) {
				case 0:
				    decoder = 0x2b;
				    break;
				case 1:
				    decoder = 0x3e;
				    break;
				case 2:
				    decoder = 0x46;
				    break;
				case 3:
				    decoder = 0x4e;
			}

			temp[i] = (char) (c ^ decoder);
		}

		return new String(temp);
	}
}
