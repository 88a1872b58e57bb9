package com.galnotec.player;

import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.Vector;

/**
 * The core as the players see it. The players call it under their own names; each name
 * hands on to the core's method.
 */
public abstract class CoreBase {

	protected abstract void init(Vector resourceList, int stageWidth, int stageHeight, URL resourceFolder, Display display, boolean useThread);
	protected abstract void shutdown();
	protected abstract void waitUntilStopped();
	protected abstract void handleKeyEvent(KeyEvent e);
	protected abstract void setMousePosition(int x, int y);
	protected abstract void postStringEvent(String name, String value);
	protected abstract void refreshLayout();

	/** Loads the content and starts the player (component player). */
	protected void load(Vector resourceList, int stageWidth, int stageHeight, URL resourceFolder, Display display, boolean useThread) {
		init(resourceList, stageWidth, stageHeight, resourceFolder, display, useThread);
	}

	/** Loads the content and starts the player (full screen player). */
	protected void play(Vector resourceList, int stageWidth, int stageHeight, URL resourceFolder, Display display, boolean useThread) {
		init(resourceList, stageWidth, stageHeight, resourceFolder, display, useThread);
	}

	/** Stops the frame loop and waits until the core has shut down. */
	protected void destroy() { waitUntilStopped(); }

	/** A key event of the display. */
	protected void keyEvent(KeyEvent e) { handleKeyEvent(e); }

	/** The mouse moved on the display. */
	protected void mouseMoved(int x, int y) { setMousePosition(x, y); }

	/** A message from the host (e.g. JavaScript), queued as a player event. */
	protected void send(String name, String value) { postStringEvent(name, value); }

	/** The display changed its size. */
	protected void displayResized() { refreshLayout(); }

	/** The display changed its size. */
	protected void sizeChanged() { refreshLayout(); }
}
