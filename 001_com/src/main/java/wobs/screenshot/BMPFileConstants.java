/*
 * Fixed values for writing uncompressed 24-bit BMP files, where pixel data starts right after the
 * 14-byte file header and the 40-byte info header.
 */
package wobs.screenshot;

public final class BMPFileConstants {
	public static final int FILE_HEADER_SIZE = 14;
	public static final int INFO_HEADER_SIZE = 40;
	/**
	 * 14 + 40 = 54, the byte offset at which pixel data begins.
	 */
	public static final int PIXEL_DATA_OFFSET = (FILE_HEADER_SIZE + INFO_HEADER_SIZE);

	public static final int COMPRESSION = 0;
	public static final int X_PELS_PER_METER_UNUSED = 0;

	// infoheader
	public static final int BITMAP_HEADER_SIZE = 0x28;
	public static final int PLANES = 1;
	/**
	 * At 24 bits a pixel takes three bytes and needs no palette, which fits COLORS_USED being 0.
	 */
	public static final int BITS_PER_PIXEL = 24;
	public static final int COLORS_USED = 0;
	public static final int X_PELS_PER_METER = 0;
	public static final int Y_PELS_PER_METER = 0;
	public static final int COLORS_IMPORTANT = 0;
	/**
	 * A zero image size is allowed for uncompressed bitmaps, matching COMPRESSION 0.
	 */
	public static final int IMAGE_SIZE = 0;
}
