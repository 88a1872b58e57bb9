// Stand-in for com.sun.media.jai.codec.ImageCodec (the JAI codec library): finds an encoder by the codec's
// name among the javax.imageio writers; null when there is none, as in JAI.
package com.sun.media.jai.codec;

import java.io.OutputStream;

import javax.imageio.ImageIO;

public abstract class ImageCodec {
	private ImageCodec() {
	}

	public static ImageEncoder createImageEncoder(String name, OutputStream dst, ImageEncodeParam param) {
		if (name == null || !ImageIO.getImageWritersByFormatName(name).hasNext())
			return null;
		return new ImageEncoder(name, dst, param);
	}
}
