/*
 * Gathers static helpers: a report that prints table entries largest first in kilobytes, decimal
 * rounding, copying an AWT Image's pixels into an int array, and an unrolled rectangle fill for
 * packed pixel buffers. The report rounds with cutDecimals and shortens names with
 * ResourceManager.stripNumericPrefix.
 */
package com.galnotec.player;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.PixelGrabber;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class PlayerTools
{
	/**
	 * This is evaluated once, when the class loads.
	 */
	public static final boolean _isJava11 = System.getProperty(decrypt("")).startsWith(decrypt(""));

	/**
	* prints all entries at or above the given threshold, largest first.
	*/
	protected static void printEntriesAboveThreshold(Hashtable table, int threshold, PrintStream out)
	{
		// The clone keeps the caller's table unchanged. Each pass drops values below the
		// threshold, then prints and removes the largest value left, and on a tie the key
		// enumerated first wins. For {a=3000, b=500} with a threshold of 1000, b is dropped and a
		// prints as 2.93.
		table = (Hashtable)table.clone();
		for (;!table.isEmpty();)
		{
			String nameWithMostBytes = null;
			int maxBytes = 0;

			for (Enumeration e = table.keys(); e.hasMoreElements();)
			{
				String name = (String)e.nextElement();
				int bytes = ((Integer)table.get(name)).intValue();
				if (bytes >= threshold)
				{
					if (nameWithMostBytes == null || bytes > maxBytes)
					{
						maxBytes = bytes;
						nameWithMostBytes = name;
					}
				}
				else
				{
					table.remove(name);
				}
			}

			if (nameWithMostBytes != null)
			{
				out.println(cutDecimals(maxBytes/1024.0, 2) + decrypt("") + ResourceManager.stripNumericPrefix(nameWithMostBytes) + "" + nameWithMostBytes + "");
				table.remove(nameWithMostBytes);
			}
		}
	}

	/**
	* rounds a double to the given number of places
	*/
	public static double cutDecimals(double d, int numDec)
	{
		// Scales, rounds half up and scales back, so 2.9296875 with 2 places becomes 292.96875,
		// then 293, then 2.93.
		double faktor = Math.pow(10.0, (double)numDec);
		double result = d * faktor;
		result = Math.round(result);
		result /= faktor;
		return result;
	}

	/**
	* grabs the pixels of the target rectangle's size from an image into dest.
	*/
	protected static void grabPixels(Image image, int[] dest, Rectangle targetRect)
	{
		// Only the rectangle's size is used: copying starts at the image origin, so dest needs
		// width × height elements, and an interrupt leaves it possibly partly filled.
		PixelGrabber pixG = new PixelGrabber(image, 0, 0, targetRect.width, targetRect.height, dest, 0, targetRect.width);
		try
		{
			pixG.grabPixels();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	// fills rect in a pixel buffer whose rows are type pixels wide
	public static final void fillRect(int[] pixArrayBuf, Rectangle rect, int type, int argb)
	{
		for (int y = 0; y < rect.height; ++y)
		{
			// bi starts one before the row's first pixel because every write pre-increments, and
			// type is the row stride. Blocks of 8 are written while more than 8 pixels remain, and
			// the tail loop writes the rest one at a time. A width of 10 gives one block plus 2
			// single writes, a width of 8 gives 8 single writes, and a width of 0 writes nothing.
			int bi = rect.x + (rect.y + y) * type - 1;
			int dxEnd = bi + rect.width - 8;
			for (; bi < dxEnd; )
			{
				pixArrayBuf[++bi] = argb;
				pixArrayBuf[++bi] = argb;
				pixArrayBuf[++bi] = argb;
				pixArrayBuf[++bi] = argb;
				pixArrayBuf[++bi] = argb;
				pixArrayBuf[++bi] = argb;
				pixArrayBuf[++bi] = argb;
				pixArrayBuf[++bi] = argb;
			}
			for (; bi < dxEnd + 8; )
			{
				pixArrayBuf[++bi] = argb;
			}
		}
	}

	/**
	 * Works as Java2Code.decrypt does, but with its own five keys.
	 */
	private static String decrypt(String sInput)
	{
		int iKey = 0;
		char[] cInput = sInput.toCharArray();

		int length = cInput.length;
		for (int i = 0; i < length; i++)
		{
			switch (i % 5)
			{
				case 0: iKey = 0x28; break;
				case 1: iKey = 0x73; break;
				case 2: iKey = 0x29; break;
				case 3: iKey = 0x09; break;
				case 4: iKey = 0x5d; break;
			}
			cInput[i] ^= iKey;
		}
		return new String(cInput);
	}
}
