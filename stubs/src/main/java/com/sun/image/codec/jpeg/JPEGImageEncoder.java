// Stand-in for com.sun.image.codec.jpeg.JPEGImageEncoder (the JPEG codec of old JDKs, gone since JDK 7):
// the called members only, writing the JPEG with the javax.imageio JPEG writer.
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JPEGImageEncoder {
	private final OutputStream out;
	private final JPEGEncodeParam param;

	JPEGImageEncoder(OutputStream out, JPEGEncodeParam param) {
		this.out = out;
		this.param = param;
	}

	/** Writes the image as a JPEG to the stream. */
	public void encode(BufferedImage image) throws IOException {
		ImageWriter writer = (ImageWriter) ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam writeParam = writer.getDefaultWriteParam();
		if (param != null) {
			writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			writeParam.setCompressionQuality(Math.max(0f, Math.min(1f, param.getQuality())));
		}
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		try {
			writer.setOutput(ios);
			writer.write(null, new IIOImage(image, null, null), writeParam);
		} finally {
			ios.flush();
			writer.dispose();
		}
	}
}
