/*
 * Encodes frames with AnimatedGifEncoder and reads them back through ImageIO's GIF reader. The
 * first test checks the frame count, exact pixels, the delay of each frame and the NETSCAPE loop
 * extension. The second test checks that the default quantizer keeps four flat colours within a
 * small tolerance. The reader helper takes the first registered reader for the stream, and the
 * metadata lookups use the standard GIF image metadata tree.
 */
package com.galnotec.player.codec;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.junit.Test;

public class AnimatedGifEncoderTest {

	/** A frame of 64 colours (distinct in their top 6 bits) scattered at random, so the LZW table fills up. */
	private static BufferedImage frame(long seed) {
		BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Random random = new Random(seed);
		for (int y = 0; y < 100; y++)
			for (int x = 0; x < 200; x++) {
				int c = random.nextInt(64);
				// Each two-bit part of c goes into the top two bits of one channel. For example, c
				// = 37 gives red 1<<22, green 1<<14 and blue 2<<6, which is 0x404080. All 64
				// colours therefore differ, and they fit in one palette.
				image.setRGB(x, y, ((c & 3) << 22) | (((c >> 2) & 3) << 14) | ((c >> 4) << 6));
			}
		return image;
	}

	private static ImageReader read(byte[] gif) throws Exception {
		ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(gif));
		ImageReader reader = (ImageReader) ImageIO.getImageReaders(in).next();
		reader.setInput(in);
		return reader;
	}

	@Test
	public void framesReadBackWithTheirPixelsDelayAndLoop() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		AnimatedGifEncoder gif = new AnimatedGifEncoder();
		gif.setQuantizer(AnimatedGifEncoder.QUANTIZER_OCTREE);
		// GIF stores delays in hundredths of a second, so 200 is read back as "20" below.
		gif.setDelay(200);
		// A repeat count of 0 is written as a loop count of zero, which the check on the NETSCAPE
		// extension below expects.
		gif.setRepeat(0);
		gif.start(out);
		BufferedImage[] frames = { frame(1), frame(2) };
		for (int i = 0; i < frames.length; i++) gif.addFrame(frames[i]);
		gif.finish();

		ImageReader reader = read(out.toByteArray());
		// Passing true makes the reader scan the whole stream for frames instead of returning -1.
		assertEquals(2, reader.getNumImages(true));
		for (int i = 0; i < frames.length; i++) {
			BufferedImage back = reader.read(i);
			for (int y = 0; y < 100; y++)
				for (int x = 0; x < 200; x++)
					assertEquals(frames[i].getRGB(x, y), back.getRGB(x, y));
			IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
			IIOMetadataNode control = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
			assertEquals("20", control.getAttribute("delayTime"));
		}
		// The reader reports the application extension in the first frame's metadata tree.
		IIOMetadataNode stream = (IIOMetadataNode) reader.getImageMetadata(0).getAsTree("javax_imageio_gif_image_1.0");
		IIOMetadataNode app = (IIOMetadataNode) stream.getElementsByTagName("ApplicationExtension").item(0);
		assertEquals("NETSCAPE", app.getAttribute("applicationID"));
		// Byte 0 of the user object is the sub-block id, and bytes 1 and 2 hold the loop count low
		// byte first. OR-ing them gives 0 only when the count is zero.
		assertEquals(0, ((byte[]) app.getUserObject())[1] | ((byte[]) app.getUserObject())[2]);
	}

	@Test
	public void neuQuantFramesKeepTheirColours() throws Exception {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 64; y++)
			for (int x = 0; x < 64; x++) image.setRGB(x, y, x < 32 ? (y < 32 ? 0xff0000 : 0x00ff00) : (y < 32 ? 0x0000ff : 0xffffff));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		AnimatedGifEncoder gif = new AnimatedGifEncoder();
		// With no setQuantizer call, the encoder's default quantizer reduces the frame, with
		// sample set to 1.
		gif.setSample(1);
		gif.start(out);
		gif.addFrame(image);
		gif.finish();

		BufferedImage back = read(out.toByteArray()).read(0);
		// There is one point in each quadrant: (5,5) is red, (5,40) green, (40,5) blue and (40,40)
		// white.
		int[][] points = { { 5, 5 }, { 5, 40 }, { 40, 5 }, { 40, 40 } };
		for (int i = 0; i < points.length; i++) {
			int expected = image.getRGB(points[i][0], points[i][1]), actual = back.getRGB(points[i][0], points[i][1]);
			// Each channel is compared on its own and may differ by up to 12, since the quantized
			// palette need not hold the exact input colours.
			for (int shift = 0; shift < 24; shift += 8)
				assertEquals(expected >> shift & 0xff, actual >> shift & 0xff, 12);
		}
	}
}
