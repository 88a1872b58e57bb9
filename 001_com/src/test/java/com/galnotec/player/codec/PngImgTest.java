/*
 * Writes a random ARGB image as PNG with ImageIO and checks that PngImg's decoder returns its
 * size, its colours and its alpha per pixel.
 */
package com.galnotec.player.codec;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;

public class PngImgTest {

	@Test
	public void decodesTheColoursAndAlphaOfAnRgbaPng() throws Exception {
		BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_ARGB);
		Random random = new Random(3);
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 300; x++) image.setRGB(x, y, random.nextInt());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);

		// The result array holds width and height in result[0], RGB per pixel in result[1] and
		// alpha in the low byte of result[2], in row order.
		int[][] result = new PngImg().gid(new BufferedInputStream(new ByteArrayInputStream(png.toByteArray())));
		assertEquals(300, result[0][0]);
		assertEquals(200, result[0][1]);
		for (int i = 0; i < 300 * 200; i++) {
			// i % 300 and i / 300 give x and y. For example, i = 301 is pixel (1, 1).
			int argb = image.getRGB(i % 300, i / 300);
			assertEquals(argb & 0xffffff, result[1][i] & 0xffffff);
			assertEquals(argb >>> 24, result[2][i] & 0xff);
		}
	}
}
