// Stand-in for javax.media.jai.IHSColorSpace (Java Advanced Imaging): the intensity, hue, saturation
// colour space, converted to and from sRGB with JAI's formulas (all components 0..1, hue as a fraction of
// a full turn).
package javax.media.jai;

import java.awt.color.ColorSpace;

public class IHSColorSpace extends ColorSpace {

	private static IHSColorSpace instance;

	private static final ColorSpace SRGB = ColorSpace.getInstance(ColorSpace.CS_sRGB);

	protected IHSColorSpace() {
		super(ColorSpace.TYPE_HSV, 3);
	}

	public static synchronized IHSColorSpace getInstance() {
		if (instance == null)
			instance = new IHSColorSpace();
		return instance;
	}

	public float[] toRGB(float[] ihs) {
		double i = ihs[0];
		double h = ihs[1] * 2 * Math.PI;
		double s = ihs[2];
		// back from the polar form of the two chroma components
		double v1 = s * Math.cos(h);
		double v2 = s * Math.sin(h);
		double r = i - 0.4082483 * v1 + 0.7071068 * v2;
		double g = i - 0.4082483 * v1 - 0.7071068 * v2;
		double b = i + 0.8164966 * v1;
		return new float[] { clamp(r), clamp(g), clamp(b) };
	}

	public float[] fromRGB(float[] rgb) {
		double r = rgb[0], g = rgb[1], b = rgb[2];
		double i = (r + g + b) / 3;
		double v1 = (2 * b - r - g) / 2.4494897;
		double v2 = (r - g) / 1.4142136;
		double h = Math.atan2(v2, v1);
		if (h < 0)
			h += 2 * Math.PI;
		double s = Math.sqrt(v1 * v1 + v2 * v2);
		return new float[] { clamp(i), (float) (h / (2 * Math.PI)), clamp(s) };
	}

	public float[] toCIEXYZ(float[] ihs) {
		return SRGB.toCIEXYZ(toRGB(ihs));
	}

	public float[] fromCIEXYZ(float[] xyz) {
		return fromRGB(SRGB.fromCIEXYZ(xyz));
	}

	private static float clamp(double v) {
		return (float) Math.max(0, Math.min(1, v));
	}
}
