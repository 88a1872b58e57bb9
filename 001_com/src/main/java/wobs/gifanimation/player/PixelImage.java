package wobs.gifanimation.player;

/**
 * One decoded frame of a GIF animation: ARGB pixels, row by row.
 */
public class PixelImage
{
	public int[] pixels;

	public int width;

	public int height;

	public PixelImage(int[] pixels, int width, int height)
	{
		this.pixels = pixels;
		this.width = width;
		this.height = height;
	}
}
