package com.galnotec.player;

import static org.junit.Assert.assertArrayEquals;

import java.awt.Rectangle;

import org.junit.Test;

public class WfImageTest {

	@Test
	public void copyRectCopiesEveryRowOfTheRectangle() {
		int[] from = new int[4 * 3];
		for (int i = 0; i < from.length; i++)
			from[i] = i + 1;
		WfImage target = new WfImage(new int[4 * 3], 4, 3, null, WfImage.TYPE_INT_RGB);
		target._copyRectFromCompatibleImage(new WfImage(from, 4, 3, null, WfImage.TYPE_INT_RGB), new Rectangle(1, 1, 2, 2));
		assertArrayEquals(new int[] {0, 0, 0, 0, 0, 6, 7, 0, 0, 10, 11, 0}, target.getPixels());
	}

	@Test
	public void copyRectCopiesOnlyThePartInsideTheImage() {
		int[] from = new int[4 * 3];
		for (int i = 0; i < from.length; i++)
			from[i] = i + 1;
		WfImage target = new WfImage(new int[4 * 3], 4, 3, null, WfImage.TYPE_INT_RGB);
		target._copyRectFromCompatibleImage(new WfImage(from, 4, 3, null, WfImage.TYPE_INT_RGB), new Rectangle(2, 1, 5, 5));
		assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0, 7, 8, 0, 0, 11, 12}, target.getPixels());
	}
}
