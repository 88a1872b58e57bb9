/*
 * Adapts a ToolAction to the Swing Action interface so that firing the action starts a palette
 * drag from the canvas's current mouse position and then starts a DnDDropThread. Enable state,
 * listeners and values are all forwarded to the wrapped button, except that getValue returns null
 * for one fixed key when the button's own key also matches it.
 */
package com.galnotec;

import com.galnotec.gui.DiagramCanvas;
import com.galnotec.gui.WF;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

/**
 * Helper class that handles drag and drop operations of tool palette icons.
 */
class ActionWrapper implements Action {
	/**
	 * The wrapped tool action; every Action method delegates to it.
	 */
	final ToolAction button;

	ActionWrapper(ToolAction action) {
		button = action;
	}

	public void actionPerformed(ActionEvent e) {
		// The drag starts at the canvas mouse location, whose x and y come from two separate
		// getMouseLocation calls.
		WF.getDnDManager().startDrag(button, DiagramCanvas.getMouseLocation().x, DiagramCanvas.getMouseLocation().y, false, null, false);
		
		// Each action event creates and starts its own DnDDropThread, handing it this wrapper,
		// after startDrag has returned.
		new DnDDropThread(this).start();		
	}

	public boolean isEnabled() {
		return button.isEnabled();
	}

	public void setEnabled(boolean enabled) {
		button.setEnabled(enabled);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		button.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		button.removePropertyChangeListener(listener);
	}

	public Object getValue(String key) {
		// When both the requested key and the button's key equal the fixed string from
		// decryptString, null is returned and the button's stored value stays hidden.
		if (key.equals(decryptString("")) && button.key.equals(decryptString("")))
			return null;
		return button.getValue(key);
	}

	public void putValue(String key, Object value) {
		button.putValue(key, value);
	}
	
	/**
	 * XORs each character with one of five fixed masks picked by index modulo 5, so applying it
	 * twice returns the input.
	 */
	private static String decryptString(String string) {
		String editString = string;
		char[] editArray = editString.toCharArray();
		int mask;
		for (int count = 0, maxCount = editArray.length; count < maxCount; count++) {
			switch (count % 5) {
			case 0: mask = 11; break;
			case 1: mask = 14; break;
			case 2: mask = 104; break;
			case 3: mask = 112; break;
			default: mask = 3; break;
			}
			editArray[count] = (char) (editArray[count] ^ mask);
		}
		return new String(editArray);
	}
}
