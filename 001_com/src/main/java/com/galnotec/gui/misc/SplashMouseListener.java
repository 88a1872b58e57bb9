/*
 * Closes the splash window by disposing it when a mouse button is released over it.
 */
package com.galnotec.gui.misc;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse listener for the splash.
 */
final class SplashMouseListener extends MouseAdapter {
	final SplashWindow splash;

	SplashMouseListener(SplashWindow splash){
		this.splash = splash;
	}

    @Override
	public void mouseReleased(MouseEvent e) {
		splash.dispose();
	}
}
