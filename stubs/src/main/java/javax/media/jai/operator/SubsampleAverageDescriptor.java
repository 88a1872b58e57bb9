// Stand-in for javax.media.jai.operator.SubsampleAverageDescriptor (Java Advanced Imaging): makes a
// "subsampleaverage" operation node (see the stand-in JAI).
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;

public class SubsampleAverageDescriptor {
	private SubsampleAverageDescriptor() {
	}

	public static RenderedOp create(RenderedImage source0, Double scaleX, Double scaleY, RenderingHints hints) {
		ParameterBlock pb = new ParameterBlock();
		pb.addSource(source0);
		pb.add(scaleX);
		pb.add(scaleY);
		return JAI.create("subsampleaverage", pb, hints);
	}
}
