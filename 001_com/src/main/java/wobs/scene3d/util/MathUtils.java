package wobs.scene3d.util;

import wobs.scene3d.player.Math3D;

/**
 * Matrix helpers for the editor side.
 */
public class MathUtils {
	/** A new 4x4 identity matrix */
	public static float[] identityMatrix() {
		return Math3D.setIdentity(new float[16]);
	}
}
