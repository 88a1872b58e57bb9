// Stand-in for javax.media.jai.PlanarImage (Java Advanced Imaging, whose jars Maven Central does not serve).
// Here an image is held whole in a java.awt.image.BufferedImage, as one tile.
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Vector;

/**
 * Answers RenderedImage queries from the BufferedImage that getImage supplies.
 */
public abstract class PlanarImage implements RenderedImage {

	/** The pixels of this image. */
	protected abstract BufferedImage getImage();

	public BufferedImage getAsBufferedImage() {
		return getImage();
	}

	public int getNumBands() {
		return getSampleModel().getNumBands();
	}

	public ColorModel getColorModel() {
		return getImage().getColorModel();
	}

	public SampleModel getSampleModel() {
		return getImage().getSampleModel();
	}

	public int getWidth() {
		return getImage().getWidth();
	}

	public int getHeight() {
		return getImage().getHeight();
	}

	public Raster getData() {
		return getImage().getData();
	}

	public Raster getData(Rectangle rect) {
		return getImage().getData(rect);
	}

	public WritableRaster copyData(WritableRaster raster) {
		return getImage().copyData(raster);
	}

	public Vector getSources() {
		return null;
	}

	public Object getProperty(String name) {
		return getImage().getProperty(name);
	}

	public String[] getPropertyNames() {
		return getImage().getPropertyNames();
	}

	/**
	 * Origin is fixed at 0,0 and the image is one tile, unlike JAI, which allows any origin and
	 * tile grid.
	 */
	public int getMinX() {
		return 0;
	}

	public int getMinY() {
		return 0;
	}

	public int getNumXTiles() {
		return 1;
	}

	public int getNumYTiles() {
		return 1;
	}

	public int getMinTileX() {
		return 0;
	}

	public int getMinTileY() {
		return 0;
	}

	public int getTileWidth() {
		return getWidth();
	}

	public int getTileHeight() {
		return getHeight();
	}

	public int getTileGridXOffset() {
		return 0;
	}

	public int getTileGridYOffset() {
		return 0;
	}

	public Raster getTile(int tileX, int tileY) {
		return getImage().getTile(tileX, tileY);
	}
}
