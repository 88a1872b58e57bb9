/*
 * Bridges player types to Java 2D and Swing: it shows an error dialog quoting the JVM's maximum
 * heap, builds a Graphics whose drawing lands directly in a WfImage's int pixel array, switches
 * antialiasing, and casts generic mouse events to wheel events for an AwtArea or a Wob. The
 * methods are static and share no state.
 */
package com.galnotec.player;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;

import javax.swing.JOptionPane;

/**
* Helpers that use Java 2D and Swing APIs.
*/
public final class Java2Code
{
	protected static void showMaxMemoryDialog(Component parent)
	{
		// The heap limit is shown in mebibytes rounded up, so 268,435,456 bytes gives 256 and one
		// byte more gives 257.
		JOptionPane.showMessageDialog
		(
			parent,
			decrypt("") + (int)Math.ceil(Runtime.getRuntime().maxMemory()/1048576.0) +
			decrypt(""),
			decrypt(""),
			JOptionPane.ERROR_MESSAGE
		);
	}

	protected static Graphics createGraphics(WfImage image)
	{
		DirectColorModel colorModel;

		// BufferedImage drawing straight into the image's pixels
		BufferedImage bufferedImage = null;

		// image type 0 carries an alpha channel
		if (image.getImageType() == 0)
		{
			// Type 0 uses a 32-bit layout with alpha in the top byte, and every other type is
			// opaque 24-bit RGB.
			colorModel = new DirectColorModel(32, 0x00ff0000, 0x0000ff00, 0x000000ff, 0xff000000);
		}
		else
		{
			colorModel = new DirectColorModel(24, 0x00ff0000, 0x0000ff00, 0x000000ff);
		}

		// wraps the image's pixel array without copying it
		DataBuffer buff = new DataBufferInt(image.getPixels(), image.getPixels().length);

		// The stride equals the width, so the array is read as rows of width ints and must hold at
		// least width × height elements.
		int[] bitMasks = colorModel.getMasks();
		WritableRaster raster = Raster.createWritableRaster(new SinglePixelPackedSampleModel(DataBuffer.TYPE_INT, image.getWidth(), image.getHeight(), image.getWidth(), bitMasks), buff, new Point(0,0));

		// Alpha is treated as not premultiplied, and the returned Graphics writes into the image's
		// own array.
		bufferedImage = new BufferedImage(colorModel, raster, false, null);
		return bufferedImage.createGraphics();
	}

	/**
	 * The Graphics must be a Graphics2D or the cast throws, and geometry and text hints always
	 * change together.
	 */
	protected static void setAntialiasing(boolean on, Graphics g)
	{
		if (on)
		{
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		}
		else
		{
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		}
	}

	/**
	 * Each wheel helper needs a real MouseWheelEvent, or the cast throws ClassCastException.
	 */
	protected static void dispatchWheelToArea(MouseEvent e, AwtArea area)
	{
		area.dispatchWheelEvent((MouseWheelEvent)e);
	}

	protected static void dispatchWheelToWidget(MouseEvent e, Wob wob)
	{
		wob.processMouseWheelEvent((MouseWheelEvent)e);
	}

	protected static int getWheelRotation(MouseEvent e)
	{
		return ((MouseWheelEvent)e).getWheelRotation();
	}

	/**
	 * Each character is XORed with one of five keys chosen by its index modulo 5, so the length is
	 * kept and applying it twice restores the input.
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
				case 0: iKey = 0x74; break;
				case 1: iKey = 0x24; break;
				case 2: iKey = 0x66; break;
				case 3: iKey = 0x1f; break;
				case 4: iKey = 0x25; break;
			}
			cInput[i] ^= iKey;
		}
		return new String(cInput);
	}
}
