// Stand-in for javax.media.jai.JAI (Java Advanced Imaging, whose jars Maven Central does not serve).
// JAI.create makes an operation node by the operation's registered name; this stand-in has the JAI
// operations that the map tools use, done over Java2D (java.awt.image), each image held whole in memory:
// fileload, filestore, format, colorconvert, bandselect, bandmerge, lookup, addconst, multiplyconst,
// piecewise, convolve, scale, subsampleaverage. Like JAI, a name that is not registered throws
// IllegalArgumentException.
package javax.media.jai;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.ConvolveOp;
import java.awt.image.DataBuffer;
import java.awt.image.LookupOp;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.util.Hashtable;
import java.util.Locale;

import javax.imageio.ImageIO;

public final class JAI {

	public static final RenderingHints.Key KEY_IMAGE_LAYOUT = new HintKey(101, ImageLayout.class);

	public static final RenderingHints.Key KEY_BORDER_EXTENDER = new HintKey(102, BorderExtender.class);

	private static final class HintKey extends RenderingHints.Key {
		private final Class valueClass;

		HintKey(int key, Class valueClass) {
			super(key);
			this.valueClass = valueClass;
		}

		public boolean isCompatibleValue(Object value) {
			return valueClass.isInstance(value);
		}
	}

	private static final String[] OPERATIONS = { "fileload", "filestore", "format", "colorconvert", "bandselect",
			"bandmerge", "lookup", "addconst", "multiplyconst", "piecewise", "convolve", "scale",
			"subsampleaverage" };

	private JAI() {
	}

	public static RenderedOp create(String opName, Object param) {
		ParameterBlock pb = new ParameterBlock();
		pb.add(param);
		return create(opName, pb, null);
	}

	public static RenderedOp create(String opName, RenderedImage source, Object param1, Object param2) {
		ParameterBlock pb = new ParameterBlock();
		pb.addSource(source);
		pb.add(param1);
		pb.add(param2);
		return create(opName, pb, null);
	}

	public static RenderedOp create(String opName, ParameterBlock args) {
		return create(opName, args, null);
	}

	public static RenderedOp create(String opName, ParameterBlock args, RenderingHints hints) {
		String name = registeredName(opName);
		RenderedOp op = new RenderedOp(name, args, hints);
		// JAI runs the file operations at once
		if (name.equals("filestore") || name.equals("fileload"))
			op.getAsBufferedImage();
		return op;
	}

	private static String registeredName(String opName) {
		String name = opName == null ? "" : opName.toLowerCase(Locale.ENGLISH);
		for (int i = 0; i < OPERATIONS.length; i++) {
			if (OPERATIONS[i].equals(name))
				return name;
		}
		throw new IllegalArgumentException("Operation \"" + opName + "\" is not registered");
	}

	/** Parameter names of an operation, in order (for ParameterBlockJAI). */
	static String[] parameterNames(String opName) {
		String name = registeredName(opName);
		if (name.equals("convolve"))
			return new String[] { "kernel" };
		if (name.equals("lookup"))
			return new String[] { "table" };
		if (name.equals("bandselect"))
			return new String[] { "bandIndices" };
		if (name.equals("addconst") || name.equals("multiplyconst"))
			return new String[] { "constants" };
		if (name.equals("scale"))
			return new String[] { "xScale", "yScale", "xTrans", "yTrans", "interpolation" };
		if (name.equals("subsampleaverage"))
			return new String[] { "scaleX", "scaleY" };
		if (name.equals("format"))
			return new String[] { "dataType" };
		if (name.equals("colorconvert"))
			return new String[] { "colorModel" };
		if (name.equals("piecewise"))
			return new String[] { "breakPoints" };
		if (name.equals("fileload"))
			return new String[] { "fileName" };
		if (name.equals("filestore"))
			return new String[] { "fileName", "format" };
		return new String[0];
	}

	/** Runs an operation on its sources (RenderedOp calls this). */
	static BufferedImage run(String name, ParameterBlock pb, RenderingHints hints) {
		try {
			if (name.equals("fileload")) {
				BufferedImage image = ImageIO.read(new File((String) pb.getObjectParameter(0)));
				if (image == null)
					throw new IllegalArgumentException("Cannot read " + pb.getObjectParameter(0));
				return image;
			}
			BufferedImage source = RenderedImageAdapter.toBufferedImage((RenderedImage) pb.getSource(0));
			if (name.equals("filestore")) {
				String format = pb.getNumParameters() > 1 && pb.getObjectParameter(1) != null
						? (String) pb.getObjectParameter(1) : "tiff";
				if (!ImageIO.write(source, format, new File((String) pb.getObjectParameter(0))))
					throw new IllegalArgumentException("No writer for " + format);
				return source;
			}
			// The dataType parameter is never read; the result takes the colour model of the
			// ImageLayout hint, or else the source's, unlike JAI's format, which casts to the
			// given data type.
			if (name.equals("format"))
				return convert(source, layoutColorModel(hints, source));
			if (name.equals("colorconvert"))
				return convert(source, (ColorModel) pb.getObjectParameter(0));
			if (name.equals("bandselect"))
				return bandSelect(source, (int[]) pb.getObjectParameter(0));
			if (name.equals("bandmerge"))
				return bandMerge(pb, hints);
			if (name.equals("lookup")) {
				LookupOp op = new LookupOp(((LookupTableJAI) pb.getObjectParameter(0)).toLookupTable(), null);
				return withRaster(source, op.filter(source.getRaster(), null));
			}
			if (name.equals("addconst") || name.equals("multiplyconst"))
				return arithmetic(source, (double[]) pb.getObjectParameter(0), name.equals("addconst"));
			if (name.equals("piecewise"))
				return piecewise(source, (float[][][]) pb.getObjectParameter(0));
			if (name.equals("convolve")) {
				KernelJAI kernel = (KernelJAI) pb.getObjectParameter(0);
				// Only BORDER_COPY changes the edges, mapping to EDGE_NO_OP, which copies the
				// source edge pixels unconvolved; any other extender or none gives EDGE_ZERO_FILL,
				// which zeroes them. JAI instead pads the source by the extender's rule and
				// convolves the edge pixels too.
				BorderExtender extender = hints == null ? null : (BorderExtender) hints.get(KEY_BORDER_EXTENDER);
				int edge = extender != null && extender.getType() == BorderExtender.BORDER_COPY
						? ConvolveOp.EDGE_NO_OP : ConvolveOp.EDGE_ZERO_FILL;
				ConvolveOp op = new ConvolveOp(kernel.toKernel(), edge, null);
				return withRaster(source, op.filter(source.getRaster(), null));
			}
			// The fifth parameter, the interpolation, is never read; the method comes from the
			// KEY_INTERPOLATION hint and defaults to bilinear, whereas JAI's scale uses its
			// Interpolation parameter and defaults to nearest neighbour.
			if (name.equals("scale"))
				return scale(source, pb.getFloatParameter(0), pb.getFloatParameter(1), pb.getFloatParameter(2),
						pb.getFloatParameter(3), hints);
			// subsampleaverage
			return subsampleAverage(source, ((Number) pb.getObjectParameter(0)).doubleValue(),
					((Number) pb.getObjectParameter(1)).doubleValue());
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalArgumentException(name + ": " + e, e);
		}
	}

	private static ColorModel layoutColorModel(RenderingHints hints, BufferedImage source) {
		ImageLayout layout = hints == null ? null : (ImageLayout) hints.get(KEY_IMAGE_LAYOUT);
		return layout == null ? source.getColorModel() : layout.getColorModel(source);
	}

	private static BufferedImage convert(BufferedImage source, ColorModel target) {
		WritableRaster raster = target.createCompatibleWritableRaster(source.getWidth(), source.getHeight());
		BufferedImage result = new BufferedImage(target, raster, target.isAlphaPremultiplied(), new Hashtable());
		if (source.getColorModel().getColorSpace().getType() == ColorSpace.TYPE_RGB
				&& target.getColorSpace().isCS_sRGB()) {
			Graphics2D g = result.createGraphics();
			g.setComposite(java.awt.AlphaComposite.Src);
			g.drawImage(source, 0, 0, null);
			g.dispose();
		} else {
			new ColorConvertOp(null).filter(source, result);
		}
		return result;
	}

	/** A BufferedImage for a raster of byte bands: grey for one band, sRGB for three, sRGB+alpha for four. */
	private static BufferedImage imageFor(WritableRaster raster, ColorModel preferred) {
		int bands = raster.getNumBands();
		ColorModel cm = preferred;
		if (cm == null || cm.getNumComponents() != bands || !cm.isCompatibleRaster(raster)) {
			ColorSpace cs = ColorSpace.getInstance(bands < 3 ? ColorSpace.CS_GRAY : ColorSpace.CS_sRGB);
			int[] bits = new int[bands];
			for (int i = 0; i < bands; i++)
				bits[i] = raster.getSampleModel().getSampleSize(i);
			boolean alpha = bands == 2 || bands == 4;
			cm = new ComponentColorModel(cs, bits, alpha, false, alpha ? ColorModel.TRANSLUCENT : ColorModel.OPAQUE,
					raster.getTransferType());
			if (!cm.isCompatibleRaster(raster)) {
				WritableRaster copy = cm.createCompatibleWritableRaster(raster.getWidth(), raster.getHeight());
				copy.setRect(raster);
				raster = copy;
			}
		}
		return new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), new Hashtable());
	}

	private static BufferedImage withRaster(BufferedImage source, WritableRaster raster) {
		return imageFor(raster, source.getColorModel());
	}

	private static BufferedImage bandSelect(BufferedImage source, int[] bands) {
		Raster child = source.getRaster().createChild(0, 0, source.getWidth(), source.getHeight(), 0, 0, bands);
		// The result is always an 8-bit byte raster whatever the source type, whereas JAI's
		// bandselect keeps the source data type.
		WritableRaster raster = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, source.getWidth(),
				source.getHeight(), bands.length, null);
		raster.setRect(child);
		return imageFor(raster, null);
	}

	private static BufferedImage bandMerge(ParameterBlock pb, RenderingHints hints) {
		int count = pb.getNumSources();
		BufferedImage first = RenderedImageAdapter.toBufferedImage((RenderedImage) pb.getSource(0));
		int w = first.getWidth(), h = first.getHeight();
		int total = 0;
		Raster[] rasters = new Raster[count];
		for (int i = 0; i < count; i++) {
			rasters[i] = RenderedImageAdapter.toBufferedImage((RenderedImage) pb.getSource(i)).getRaster();
			total += rasters[i].getNumBands();
		}
		// As in bandSelect the merged bands go into a byte raster, unlike JAI, which keeps the
		// sources' data type.
		WritableRaster raster = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, w, h, total, null);
		int band = 0;
		for (int i = 0; i < count; i++) {
			for (int b = 0; b < rasters[i].getNumBands(); b++, band++)
				raster.setSamples(0, 0, w, h, band, rasters[i].getSamples(0, 0, w, h, b, (int[]) null));
		}
		ImageLayout layout = hints == null ? null : (ImageLayout) hints.get(KEY_IMAGE_LAYOUT);
		return imageFor(raster, layout == null ? null : layout.getColorModel(null));
	}

	private static BufferedImage arithmetic(BufferedImage source, double[] constants, boolean add) {
		WritableRaster in = source.getRaster();
		WritableRaster out = in.createCompatibleWritableRaster();
		int w = in.getWidth(), h = in.getHeight();
		for (int b = 0; b < in.getNumBands(); b++) {
			double c = constants[Math.min(b, constants.length - 1)];
			int max = (1 << in.getSampleModel().getSampleSize(b)) - 1;
			double[] samples = in.getSamples(0, 0, w, h, b, (double[]) null);
			for (int i = 0; i < samples.length; i++) {
				double v = add ? samples[i] + c : samples[i] * c;
				samples[i] = Math.max(0, Math.min(max, Math.round(v)));
			}
			out.setSamples(0, 0, w, h, b, samples);
		}
		return withRaster(source, out);
	}

	private static BufferedImage piecewise(BufferedImage source, float[][][] breakPoints) {
		WritableRaster in = source.getRaster();
		WritableRaster out = in.createCompatibleWritableRaster();
		int w = in.getWidth(), h = in.getHeight();
		for (int b = 0; b < in.getNumBands(); b++) {
			float[][] bp = breakPoints[Math.min(b, breakPoints.length - 1)];
			float[] x = bp[0], y = bp[1];
			int max = (1 << in.getSampleModel().getSampleSize(b)) - 1;
			double[] samples = in.getSamples(0, 0, w, h, b, (double[]) null);
			for (int i = 0; i < samples.length; i++) {
				double v = samples[i];
				double r;
				if (v <= x[0]) {
					r = y[0];
				} else if (v >= x[x.length - 1]) {
					r = y[y.length - 1];
				} else {
					int k = 0;
					while (v > x[k + 1])
						k++;
					r = y[k] + (v - x[k]) * (y[k + 1] - y[k]) / (x[k + 1] - x[k]);
				}
				samples[i] = Math.max(0, Math.min(max, Math.round(r)));
			}
			out.setSamples(0, 0, w, h, b, samples);
		}
		return withRaster(source, out);
	}

	private static BufferedImage scale(BufferedImage source, float sx, float sy, float tx, float ty,
			RenderingHints hints) {
		AffineTransform transform = new AffineTransform(sx, 0, 0, sy, tx, ty);
		int type = AffineTransformOp.TYPE_BILINEAR;
		Object interpolation = hints == null ? null : hints.get(RenderingHints.KEY_INTERPOLATION);
		if (RenderingHints.VALUE_INTERPOLATION_BICUBIC.equals(interpolation))
			type = AffineTransformOp.TYPE_BICUBIC;
		else if (RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR.equals(interpolation))
			type = AffineTransformOp.TYPE_NEAREST_NEIGHBOR;
		int w = Math.max(1, Math.round(source.getWidth() * sx));
		int h = Math.max(1, Math.round(source.getHeight() * sy));
		WritableRaster out = source.getRaster().createCompatibleWritableRaster(w, h);
		new AffineTransformOp(transform, type).filter(source.getRaster(), out);
		return withRaster(source, out);
	}

	/** Each target pixel is the average of the source pixels it covers. */
	private static BufferedImage subsampleAverage(BufferedImage source, double sx, double sy) {
		Raster in = source.getRaster();
		int w = Math.max(1, (int) Math.round(source.getWidth() * sx));
		int h = Math.max(1, (int) Math.round(source.getHeight() * sy));
		WritableRaster out = in.createCompatibleWritableRaster(w, h);
		int bands = in.getNumBands();
		for (int y = 0; y < h; y++) {
			int y0 = (int) (y / sy), y1 = Math.max(y0 + 1, Math.min(in.getHeight(), (int) ((y + 1) / sy)));
			for (int x = 0; x < w; x++) {
				int x0 = (int) (x / sx), x1 = Math.max(x0 + 1, Math.min(in.getWidth(), (int) ((x + 1) / sx)));
				for (int b = 0; b < bands; b++) {
					double sum = 0;
					for (int yy = y0; yy < y1; yy++)
						for (int xx = x0; xx < x1; xx++)
							sum += in.getSample(xx, yy, b);
					out.setSample(x, y, b, Math.round(sum / ((x1 - x0) * (y1 - y0))));
				}
			}
		}
		return withRaster(source, out);
	}
}
