package wobs.screenshot.player;

import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.FileOutputStream;

public class BMPFile
{

	private int rgb[];
	private FileOutputStream fos;
	private final byte signature[] = { 0x42, 0x4d };
	// WinBMPv3 Format
	private int fileSize = 0;
	// any value
	private int reservedField = 0;
	private final int offset = 14 + 40;
	private int width = 0;
	private int height = 0;
	private int imageSize = 256*256 * 3; // 256x256 times 24 bits (1 byte for each color) equals 196608 bytes for image data

	public void saveBitmap(String filename, Image img, int width, int height)
	{
		try
		{
			fos = new FileOutputStream(filename);
			loadPixels(img, width, height);
			writeFileHeader();
			writeInfoHeader();
			writePixels();
			fos.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	// Load rgb pixels to "rgb" array
	private boolean loadPixels(Image image, int width, int height)
	{
		rgb = new int[width * height];
		PixelGrabber pg = new PixelGrabber(image, 0, 0, width, height, rgb, 0, width);
		try
		{
			pg.grabPixels();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
			return false;
		}

		int p = width * 3;
		int n = 4 - p % 4;
		if (n == 4)
		{
			n = 0;
		}
		n *= height;
		imageSize = (width * height * 3) + n;
		fileSize = imageSize + 14 + 40;
		this.width = width;
		this.height = height;

		return true;
	}

	// Write pixels
	private void writePixels()
	{
		try
		{
			byte b[] = new byte[3];

			// row order of the lines is bottom to top
			// padding bytes have a value of 0x00
			int p = width * 3;
			int n = 4 - p % 4;
			if (n == 4)
			{
				n = 0;
			}
			for (int y = height - 1; y >= 0; y--)
			{
				for (int x = 0; x < width + n; x++)
				{
					if (x < width) // pixel data, padding follows at the end of the row
					{
						int index = x + y * width;
						int rgbz = rgb[index];
						b[0] = (byte) ((rgbz) & 0xFF);
						b[1] = (byte) ((rgbz >> 8) & 0xFF);
						b[2] = (byte) ((rgbz >> 16) & 0xFF);
						fos.write(b);
					}
					else
					{
						fos.write(0);
					}
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void writeFileHeader()
	{
		try
		{
			fos.write(signature); // BMP signature (2 bytes)
			fos.write(intBytes(fileSize)); // size of the whole BMP in bytes (4 bytes)
			fos.write(shortBytes(reservedField)); // 2 unused bytes
			fos.write(shortBytes(reservedField)); // 2 unused bytes
			fos.write(intBytes(offset)); // offset from the file start to the image data start - the "offset" field value (4 bytes)
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void writeInfoHeader()
	{
		try
		{
			fos.write(intBytes(40)); // size of information header (4 bytes)
			fos.write(intBytes(width)); // width of bitmap (4 bytes)
			fos.write(intBytes(height)); // height of bitmap (4 bytes)
			fos.write(shortBytes(1)); // number of planes in a color device, the field value always set to 1 (2 bytes)
			fos.write(shortBytes(24));
			// number of bits per pixel, 24 bpp used, providing 16777216 colors, each pixel is represented by 3 bytes in case of 24 bpp (2 bytes)
			fos.write(intBytes(0)); // compression method, value is 0 for uncompressed, (4 bytes)
			fos.write(intBytes(imageSize)); // size of the raw bitmap data including padding bytes, that should be aligned at 4 byte boundary (4 bytes)
			fos.write(intBytes(0)); // horizontal resolution in pixel per meter, 0 for unused value (4 bytes)
			fos.write(intBytes(0)); // vertical resolution in pixel per meter, 0 for unused value (4 bytes)
			fos.write(intBytes(0)); // number of colors used, 0 to use all colors (4 bytes)
			fos.write(intBytes(0)); // number of important colors, 0 for all colors are important (4 bytes)
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Convert a short to two bytes
	private byte[] shortBytes(int s)
	{
		byte r[] = new byte[2];
		r[0] = (byte) ((s) & 0xFF);
		r[1] = (byte) ((s >> 8) & 0xFF);
		return r;
	}

	// Convert an integer to four bytes
	private byte[] intBytes(int i)
	{
		byte r[] = new byte[4];
		r[0] = (byte) ((i) & 0xFF);
		r[1] = (byte) ((i >> 8) & 0xFF);
		r[2] = (byte) ((i >> 16) & 0xFF);
		r[3] = (byte) ((i >> 24) & 0xFF);
		return r;
	}


}
