// Stand-in for javax.media.jai.RenderedOp (Java Advanced Imaging): an operation node. The operation runs
// (over Java2D, see JAI) when its pixels are first asked for, and again after a parameter changes.
package javax.media.jai;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;

public class RenderedOp extends PlanarImage {

	private final String operationName;

	private final ParameterBlock parameters;

	private final RenderingHints hints;

	private BufferedImage rendering;

	RenderedOp(String operationName, ParameterBlock parameters, RenderingHints hints) {
		this.operationName = operationName;
		this.parameters = parameters;
		this.hints = hints;
	}

	protected synchronized BufferedImage getImage() {
		if (rendering == null)
			rendering = JAI.run(operationName, parameters, hints);
		return rendering;
	}

	public PlanarImage getRendering() {
		return new RenderedImageAdapter(getImage());
	}

	public PlanarImage createInstance() {
		return getRendering();
	}

	public synchronized void setParameter(Object param, int index) {
		parameters.set(param, index);
		rendering = null;
	}
}
