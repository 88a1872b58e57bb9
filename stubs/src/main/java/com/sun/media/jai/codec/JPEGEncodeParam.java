// Stand-in for com.sun.media.jai.codec.JPEGEncodeParam (the JAI codec library): JPEG settings, here only
// the quality (0..1).
package com.sun.media.jai.codec;

public class JPEGEncodeParam implements ImageEncodeParam {
	private float quality = 0.75f;

	public JPEGEncodeParam() {
	}

	public void setQuality(float quality) {
		this.quality = quality;
	}

	public float getQuality() {
		return quality;
	}
}
