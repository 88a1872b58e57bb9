/*
 * Pushes a set of nine colours read from the stream onto TComponentWob objects found near this
 * wob. The push happens when the presentation starts, if the stored flag is set, and each time
 * inport 1 fires. The stored scope decides which wobs are searched. readData must run before
 * either trigger, or the colours are still at their default of zero.
 */
package wobs.theme.player;

import com.galnotec.player.Wob;

import java.io.DataInputStream;
import java.util.Enumeration;

import wobs.tcomponent.player.TComponentWob;

public class ThemeWob extends Wob {
	public int backgroundColor;
	public int textColor;

	public int textBackgroundColor;

	public int borderColor;

	public int disableColor;

	public int hoverColor;

	public int pressColor;

	public int focusColor;
	public int selectionColor;

	private boolean applyOnStart = false;

	private int scope;

	public int getValue() {
		return selectionColor;
	}

	protected void applyColors() {
		Enumeration list = null;
		// Scope 2 walks every descendant of the root scene, scope 0 only the parent's direct
		// children, and any other value the parent's descendants fetched with
		// _getDescendants(false).
		if (scope == 2) {
			list = getCore().
					_getRootScene()._getDescendants(true).elements();
		} else if (scope == 0) {
			list = getParent().getChildren();
		} else {
			list = getParent()._getDescendants(false).elements();
		}
		while (list.hasMoreElements()) {
			Wob wob = (Wob) list.nextElement();
			// Other wobs in the list are skipped, and each component receives all nine colours in
			// one setColors call.
			if (wob instanceof TComponentWob) {
				TComponentWob tcomp = (TComponentWob) wob;
				tcomp.setColors(backgroundColor, textColor,
						textBackgroundColor, borderColor, 
						disableColor, hoverColor,
						pressColor, focusColor, selectionColor);
			}
		}
	}

	public void _presentationStarted() {
		if (applyOnStart)
			applyColors();
	}

	public void processInportEvent(Wob wob, int portId) {
		if (portId == 1) {
			applyColors();
		}
	}

	public void readData(DataInputStream stream) {
		// The fields are read in a fixed order. A read failure is swallowed, so the fields read so
		// far keep their new values and the rest keep their old ones.
		try {
			backgroundColor = stream.readInt();
			textColor = stream.readInt();
			textBackgroundColor = stream.readInt();
			borderColor = stream.readInt();
			disableColor = stream.readInt();
			hoverColor = stream.readInt();
			pressColor = stream.readInt();
			focusColor = stream.readInt();
			selectionColor = stream.readInt();
			applyOnStart = stream.readBoolean();
			scope = stream.readInt();
		} catch (Exception e) {
		}
	}
}
