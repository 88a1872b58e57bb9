// Stand-in for com.sun.media.jai.codec.ImageEncoder (the JAI codec library): writes an image to the
// stream it was made for, through javax.imageio.
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class ImageEncoder {
	private final String format;

	private final OutputStream output;

	private final ImageEncodeParam param;

	ImageEncoder(String format, OutputStream output, ImageEncodeParam param) {
		this.format = format;
		this.output = output;
		this.param = param;
	}

	public void encode(RenderedImage image) throws IOException {
		ImageWriter writer = (ImageWriter) ImageIO.getImageWritersByFormatName(format).next();
		ImageWriteParam writeParam = writer.getDefaultWriteParam();
		// Only a JPEGEncodeParam's quality reaches ImageIO; other parameter objects are ignored,
		// unlike JAI, whose encoders read their own parameter types.
		if (param instanceof JPEGEncodeParam) {
			writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			writeParam.setCompressionQuality(((JPEGEncodeParam) param).getQuality());
		}
		ImageOutputStream stream = ImageIO.createImageOutputStream(output);
		try {
			writer.setOutput(stream);
			writer.write(null, new IIOImage(image, null, null), writeParam);
		} finally {
			stream.flush();
			writer.dispose();
		}
	}
}
