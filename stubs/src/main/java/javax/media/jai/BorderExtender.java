// Stand-in for javax.media.jai.BorderExtender (Java Advanced Imaging): how an operation treats pixels
// outside the image. Here it chooses between zero fill and copying the edge (java.awt.image.ConvolveOp).
package javax.media.jai;

public class BorderExtender {
	public static final int BORDER_ZERO = 0;

	public static final int BORDER_CONST = 1;

	public static final int BORDER_COPY = 2;

	public static final int BORDER_REFLECT = 3;

	public static final int BORDER_WRAP = 4;

	private final int type;

	private BorderExtender(int type) {
		this.type = type;
	}

	public static BorderExtender createInstance(int extenderType) {
		if (extenderType < BORDER_ZERO || extenderType > BORDER_WRAP)
			throw new IllegalArgumentException("BorderExtender type " + extenderType);
		return new BorderExtender(extenderType);
	}

	int getType() {
		return type;
	}
}
