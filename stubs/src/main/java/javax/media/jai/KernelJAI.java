// Stand-in for javax.media.jai.KernelJAI (Java Advanced Imaging): a convolution kernel.
package javax.media.jai;

import java.awt.image.Kernel;

public class KernelJAI {
	private final int width;

	private final int height;

	private final float[] data;

	public KernelJAI(int width, int height, float[] data) {
		this.width = width;
		this.height = height;
		this.data = (float[]) data.clone();
	}

	/** The same kernel for java.awt.image.ConvolveOp. */
	Kernel toKernel() {
		return new Kernel(width, height, data);
	}
}
