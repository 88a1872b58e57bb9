// Stand-in for com.sun.image.codec.jpeg.JPEGCodec (the JPEG codec of old JDKs, gone since JDK 7):
// the called members only, encoding over javax.imageio.
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

public class JPEGCodec {

	private JPEGCodec() {
	}

	/** Returns the default parameters for encoding the image (quality 0.75). */
	public static JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image) {
		return new JPEGEncodeParam();
	}

	/** Returns an encoder that writes to the stream with the given parameters. */
	public static JPEGImageEncoder createJPEGEncoder(OutputStream out, JPEGEncodeParam param) {
		return new JPEGImageEncoder(out, param);
	}
}
