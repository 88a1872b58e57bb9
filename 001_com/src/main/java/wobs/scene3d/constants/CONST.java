package wobs.scene3d.constants;

import java.awt.Cursor;

/**
 * Choices of the 3D editor's combo boxes. A touch sensor mode and a
 * measurement preset are both stored as an AWT cursor type, which the
 * player passes to new Cursor(int); the entries are indexed the same way.
 */
public class CONST {
	public static final String[] TOUCH_SENSOR_MODES = cursorNames();
	public static final String[] MEASUREMENT_PRESETS = cursorNames();

	private static String[] cursorNames() {
		String[] names = new String[Cursor.MOVE_CURSOR + 1];
		for (int i = 0; i < names.length; i++) {
			names[i] = Cursor.getPredefinedCursor(i).getName();
		}
		return names;
	}
}
