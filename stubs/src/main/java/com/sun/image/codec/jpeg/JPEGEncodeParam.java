// Stand-in for com.sun.image.codec.jpeg.JPEGEncodeParam (the JPEG codec of old JDKs, gone since JDK 7):
// the called members only; the quality is handed to javax.imageio by JPEGImageEncoder.
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {
	private float quality = 0.75f;

	JPEGEncodeParam() {
	}

	/** Sets the quality, 0.0 (smallest) to 1.0 (best); the baseline flag has no counterpart in ImageIO. */
	public void setQuality(float quality, boolean forceBaseline) {
		this.quality = quality;
	}

	public float getQuality() {
		return quality;
	}
}
