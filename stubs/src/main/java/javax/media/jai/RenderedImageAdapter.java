// Stand-in for javax.media.jai.RenderedImageAdapter (Java Advanced Imaging): a PlanarImage over any
// RenderedImage.
package javax.media.jai;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Hashtable;

/**
 * Copies source pixels into a BufferedImage unless the source is one or a PlanarImage; JAI's
 * adapter forwards calls instead.
 */
public class RenderedImageAdapter extends PlanarImage {

	private final BufferedImage image;

	public RenderedImageAdapter(RenderedImage source) {
		image = toBufferedImage(source);
	}

	public static PlanarImage wrapRenderedImage(RenderedImage image) {
		if (image instanceof PlanarImage)
			return (PlanarImage) image;
		return new RenderedImageAdapter(image);
	}

	protected BufferedImage getImage() {
		return image;
	}

	static BufferedImage toBufferedImage(RenderedImage source) {
		if (source instanceof BufferedImage)
			return (BufferedImage) source;
		if (source instanceof PlanarImage)
			return ((PlanarImage) source).getImage();
		WritableRaster raster = source.getColorModel().createCompatibleWritableRaster(source.getWidth(), source.getHeight());
		source.copyData(raster.createWritableTranslatedChild(source.getMinX(), source.getMinY()));
		return new BufferedImage(source.getColorModel(), raster, source.getColorModel().isAlphaPremultiplied(), new Hashtable());
	}
}
