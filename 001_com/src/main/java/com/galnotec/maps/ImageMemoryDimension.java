/*
 * Holds a width and height and reports them through toString, along with a memory figure derived
 * from the pixel count.
 */
package com.galnotec.maps;

import com.galnotec.player.PlayerTools;

import java.awt.Dimension;

public class ImageMemoryDimension extends Dimension {


	public ImageMemoryDimension(final int width, final int height) {
		super(width, height);
	}

	@Override
	public String toString() {
		// The pixel count is multiplied by 16 and divided by 3*1024*1024, so a 1024x1024 size
		// gives 16777216 / 3145728, about 5.33.
		double mem = width * height;
		mem *= 4; // bytes
		mem *= 4;
		mem = PlayerTools.cutDecimals(mem/(3*1024*1024), 2); // constrained to 2 decimal places
		return String.valueOf(width) + "" + String.valueOf(height) + decrypt("") + mem + decrypt("");
	}

	/**
	 * Each character is XORed with one of five fixed values, chosen by its index mod 5.
	 */
	private static String decrypt(String cypher) {

		char[] chars = cypher.toCharArray();
		int len = chars.length;

		for(int i = 0; i < len; i++) {

			switch (i % 5) {
			case 0:
				chars[i] ^= 0x70;
				break;
			case 1:
				chars[i] ^= 0xa;
				break;
			case 2:
				chars[i] ^= 0x56;
				break;
			case 3:
				chars[i] ^= 0x3f;
				break;
			case 4:
			default:
				chars[i] ^= 0x21;
			break;
			}

		}

		return new String(chars);
	}

}
