/*
 * Checks how WfImage copies a rectangle of pixels from another image of the same size and type,
 * including a rectangle that reaches past the image edge.
 */
package com.galnotec.player;

import static org.junit.Assert.assertArrayEquals;

import java.awt.Rectangle;

import org.junit.Test;

public class WfImageTest {

	/** Copies the rectangle from a 4x3 image whose pixels are numbered 1..12 into a blank 4x3 image. */
	private static int[] copyFromNumbered(Rectangle r) {
		int[] from = new int[4 * 3];
		for (int i = 0; i < from.length; i++)
			from[i] = i + 1;
		WfImage target = new WfImage(new int[4 * 3], 4, 3, null, WfImage.TYPE_INT_RGB);
		target._copyRectFromCompatibleImage(new WfImage(from, 4, 3, null, WfImage.TYPE_INT_RGB), r);
		return target.getPixels();
	}

	@Test
	public void copyRectCopiesEveryRowOfTheRectangle() {
		// In a 4-wide image, pixel (x, y) sits at index y * 4 + x. The rectangle (1,1,2,2) covers
		// indices 5, 6, 9 and 10, which hold 6, 7, 10 and 11.
		assertArrayEquals(new int[] {0, 0, 0, 0, 0, 6, 7, 0, 0, 10, 11, 0}, copyFromNumbered(new Rectangle(1, 1, 2, 2)));
	}

	@Test
	public void copyRectCopiesOnlyThePartInsideTheImage() {
		// The rectangle (2,1,5,5) is clipped to columns 2–3 and rows 1–2, so only indices 6, 7, 10
		// and 11 are copied.
		assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0, 7, 8, 0, 0, 11, 12}, copyFromNumbered(new Rectangle(2, 1, 5, 5)));
	}
}
