/*
 * Lists what the player core may ask of its host: the AWT container and parameters, page
 * navigation and status text, images or pixel data with changed rectangles, progress, popup
 * decisions, key input, display bounds and messages to windows.
 */
package com.galnotec.player;

import java.awt.Container;
import java.awt.Image;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Vector;

public interface Display
{
	public abstract Container getAwtContainer();
	public abstract void showDocument(URL url,String target);
	public abstract String getParameter(String name);
	public abstract void _showImage(Image image);
	public abstract void _setDisplayData(int[] displayData,int width,int height);
	/**
	 * Each vector element is a Rectangle marking pixels changed since the last call.
	 */
	public abstract void _updateDisplay(Vector displayPartials);
	public abstract void _setProgress(int progress);
	public abstract void showStatus(String message);
	public abstract Image _createImage(int width,int height);
	public abstract PopupMenu getPopupMenu();
	public abstract void _decidePopup(MouseEvent me);
	public abstract void processKeyEvent(KeyEvent ke);
	public abstract Rectangle _getDisplayRect();
	public abstract void send(String windowId,String data);
}
