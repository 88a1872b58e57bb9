// Stand-in for javax.media.jai.ImageLayout (Java Advanced Imaging): the colour and sample model an
// operation's result should have (only those two of JAI's layout settings).
package javax.media.jai;

import java.awt.image.ColorModel;
import java.awt.image.SampleModel;

public class ImageLayout {
	private ColorModel colorModel;

	private SampleModel sampleModel;

	public ImageLayout() {
	}

	public ImageLayout setColorModel(ColorModel colorModel) {
		this.colorModel = colorModel;
		return this;
	}

	public ImageLayout setSampleModel(SampleModel sampleModel) {
		this.sampleModel = sampleModel;
		return this;
	}

	public ColorModel getColorModel(java.awt.image.RenderedImage fallback) {
		return colorModel != null ? colorModel : (fallback == null ? null : fallback.getColorModel());
	}

	public SampleModel getSampleModel(java.awt.image.RenderedImage fallback) {
		return sampleModel != null ? sampleModel : (fallback == null ? null : fallback.getSampleModel());
	}
}
