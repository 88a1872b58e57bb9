/*
 * Decodes a PNG stream into ARGB ints: gid skips the 8-byte signature, then calls readChunk until
 * IEND and returns the size, pixels and alphas. IHDR must come before IDAT, because it sets width,
 * bytesPerPixel and the pixel array; PLTE and tRNS fill the palette that indexed rows read. IDAT
 * data is inflated row by row, with each row's filter reversed against the previous row. Only bit
 * depth 8 and non-interlaced images are accepted.
 */
package com.galnotec.player.codec;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class PngImg {

	public int[] pixels;

	public int[] alphas;

	public int width;

	// CHUNK-TYPES
	private final int ihdrType = 0x49484452;
	private final int plteType = 0x504C5445;
	private final int idatType = 0x49444154;
	private final int iendType = 0x49454E44;
	private final int trnsType = 0x74524E53;
	// COLOR-TYPES
	private final int colorGray = 0;
	private final int colorRgb = 2;
	private final int colorIndexed = 3;
	private final int colorGrayAlpha = 4;
	private final int colorRgba = 6;
	// FILTER-TYPES
	private final int filterNone = 0;
	private final int filterSub = 1;
	private final int filterUp = 2;
	private final int filterAverage = 3;
	private final int filterPaeth = 4;
	// VARS
	private byte[][] palette;
	private int bytesPerPixel = 0;
	private int colorType = 0;
	private int height = 0;
	private boolean hasAlpha = false;

	/**
	 * Any exception ends decoding, and the arrays are returned as filled so far.
	 */
	public int[][] gid(InputStream is) {
		byte[] header = {};
		byte[] data = new byte[8];
		try {
			is.read(data);
			while (this.readChunk(is)) {
			}
		} catch (Exception e) {
			if (!new String(data).equals(new String(header)))
				System.out.println(decryptString(""));
			e.printStackTrace();
		}
		return new int[][] { { width, height }, pixels, alphas };
	}

	private final int readInt(InputStream is) throws IOException {
		// Reads four bytes as one big-endian int.
		return is.read() << 24 | is.read() << 16 | is.read() << 8 | is.read();
	}

	private final boolean readChunk(InputStream is) throws IOException {
		int b;
		int len = this.readInt(is);
		int type = this.readInt(is);
		if (len < 0)
			throw new IOException(decryptString(""));
		switch (type) {
		case 0x49484452: { // IHDR
			this.width = this.readInt(is);
			this.height = this.readInt(is);
			// The product is checked in long arithmetic so that allocating pixels cannot overflow
			// an int.
			if (this.width <= 0 || this.height <= 0 || (long) this.width * this.height > Integer.MAX_VALUE)
				throw new IOException(decryptString(""));
			this.pixels = new int[this.width * this.height];
			if (is.read() != 8)
				throw new IOException(decryptString(""));
			this.colorType = is.read();
			is.read();
			is.read();
			if (is.read() != 0)
				throw new IOException(decryptString(""));
			switch (this.colorType) {
			case 0: {
				this.bytesPerPixel = 1;
				break;
			}
			case 2: {
				this.bytesPerPixel = 3;
				break;
			}
			case 3: {
				this.bytesPerPixel = 1;
				break;
			}
			case 4: {
				this.bytesPerPixel = 2;
				this.hasAlpha = true;
				break;
			}
			case 6: {
				this.bytesPerPixel = 4;
				this.hasAlpha = true;
				break;
			}
			default:
				throw new IOException(decryptString(""));
			}
			if ((long) this.width * this.bytesPerPixel + this.bytesPerPixel > Integer.MAX_VALUE)
				throw new IOException(decryptString(""));
			break;
		}
		case 0x49444154: { // IDAT
			IdatIs idatIs = new IdatIs(is, len);
			InflaterInputStream iis = new InflaterInputStream(idatIs, new Inflater(), 4096);
			// Each row buffer carries bytesPerPixel leading zero bytes, so the Sub, Average and
			// Paeth filters read zero left of the first pixel, and prev starts at zero for the
			// first row.
			int offset = this.width * this.bytesPerPixel + this.bytesPerPixel;
			byte[] prev = new byte[offset];
			byte[] curr = new byte[offset];
			int index = 0;
			boolean ignore = false;
			// alphas is only allocated if hasAlpha is already set, so for indexed images it
			// depends on tRNS having come before this chunk.
			if (this.hasAlpha && this.alphas == null)
				this.alphas = new int[this.pixels.length];
			for (int row = 0; row < this.pixels.length;) {
				int mode = iis.read();
				// When the chunk reader returns -1 from available, the code peeks past the CRC at
				// the next chunk header: another IDAT refills the byte count so inflation
				// continues across chunks; otherwise the stream is reset.
				if (idatIs.available() == -1 && !ignore) {
					is.mark(16);
					is.skip(4);
					int l = this.readInt(is);
					int t = this.readInt(is);
					if (t == 0x49444154)
						idatIs.b = l;
					else {
						is.reset();
						ignore = true;
					}
				}
				// Inflater reads can return fewer bytes than asked, so reading repeats until the
				// row is full.
				for (int off = this.bytesPerPixel + iis.read(curr, this.bytesPerPixel, curr.length - this.bytesPerPixel); off < curr.length; off += iis.read(curr, off, curr.length - off))
					;
				switch (mode) {
				case filterSub: {
					for (int x = this.bytesPerPixel, xx = 0; x < offset; ++x, ++xx)
						curr[x] += curr[xx];
					break;
				}
				case filterUp: {
					for (int x = this.bytesPerPixel; x < offset; ++x)
						curr[x] += prev[x];
					break;
				}
				case filterAverage: {
					for (int x = this.bytesPerPixel, xx = 0; x < offset; ++x, ++xx)
						curr[x] = (byte) ((curr[x] & 0xFF) + ((prev[x] & 0xFF) + (curr[xx] & 0xFF)) / 2);
					break;
				}
				case filterPaeth: {
					for (int x = this.bytesPerPixel, xx = 0; x < offset; ++x, ++xx)
						curr[x] += paeth(curr[xx] & 0xFF, prev[x] & 0xFF, prev[xx] & 0xFF);
					break;
				}
				default:
					break;
				}
				// Keeps the unfiltered row for the next row's Up, Average and Paeth.
				System.arraycopy(curr, 0, prev, 0, offset);
				index = this.bytesPerPixel;
				switch (this.colorType) {
				case colorGray: {
					for (int x = 0; x < this.width; ++x) {
						b = curr[index++] & 0xFF;
						this.pixels[row++] = 0xFF000000 | (b << 16) | (b << 8) | b;
					}
					break;
				}
				case colorRgb: {
					for (int x = 0; x < this.width; ++x) {
						this.pixels[row] = 0xFF000000 | ((curr[index++] & 0xFF) << 16);
						this.pixels[row] |= ((curr[index++] & 0xFF) << 8);
						this.pixels[row++] |= (curr[index++] & 0xFF);
					}
					break;
				}
				case colorRgba: {
					for (int x = 0; x < this.width; ++x) {
						this.pixels[row] = ((curr[index++] & 0xFF) << 16);
						this.pixels[row] |= ((curr[index++] & 0xFF) << 8);
						this.pixels[row] |= (curr[index++] & 0xFF);
						b = curr[index++] & 0xFF;
						this.pixels[row] |= (b << 24);
						this.alphas[row++] = b;
					}
					break;
				}
				case colorGrayAlpha: {
					for (int x = 0; x < this.width; ++x) {
						b = curr[index++] & 0xFF;
						int a = curr[index++] & 0xFF;
						this.pixels[row] = (a << 24) | (b << 16) | (b << 8) | b;
						this.alphas[row++] = a;
					}
					break;
				}
				case colorIndexed: {
					for (int x = 0; x < this.width; ++x) {
						int i = curr[index++] & 0xFF;
						// Slot 3 of each palette entry defaults to 0xFF (opaque) unless tRNS
						// replaced it.
						if (this.palette == null || i >= this.palette.length)
							throw new IOException(decryptString(""));
						this.pixels[row] |= ((this.palette[i][0] & 0xFF) << 16);
						this.pixels[row] |= ((this.palette[i][1] & 0xFF) << 8);
						this.pixels[row] |= (this.palette[i][2] & 0xFF);
						if (this.hasAlpha) {
							int a = this.palette[i][3] & 0xFF;
							this.alphas[row] = a;
							this.pixels[row] |= (a << 24);
						} else
							this.pixels[row] |= 0xFF000000;
						++row;
					}
					break;
				}
				}
			}
			break;
		}
		case 0x49454E44: { // IEND
			is.skip(4);
			return false;
		}
		case 0x504C5445: { // PLTE
			// Each entry takes three bytes plus an opaque alpha, and any leftover bytes are
			// skipped.
			this.palette = new byte[len / 3][4];
			int idx = 0;
			for (int x = 0; idx < this.palette.length; x += 3) {
				this.palette[idx][0] = (byte) is.read();
				this.palette[idx][1] = (byte) is.read();
				this.palette[idx][2] = (byte) is.read();
				this.palette[idx++][3] = -1;
			}
			is.skip(len - this.palette.length * 3);
			break;
		}
		case 0x74524E53: { // tRNS
			switch (this.colorType) {
			case colorIndexed: {
				this.hasAlpha = true;
				// Reads at most one alpha per palette entry, and the rest of the chunk is skipped;
				// for other colour types tRNS is ignored.
				int entries = this.palette == null ? 0 : Math.min(len, this.palette.length);
				for (int x = 0; x < entries; ++x)
					this.palette[x][3] = (byte) is.read();
				is.skip(len - entries);
				break;
			}
			default:
				is.skip(len);
			}
			break;
		}
		default:
			is.skip(len);
		}
		// Skips the 4-byte CRC after every chunk except IEND, which skips its own.
		is.skip(4);
		return true;
	}

	/**
	 * The PNG Paeth predictor picks the neighbour closest to a+b-c, preferring a, then b, on ties;
	 * for a=10, b=20, c=15, p is 15 and pc is 0, so c is returned.
	 */
	private int paeth(int a, int b, int c) {
		int p = a + b - c;
		int pa = p - a;
		if (pa < 0)
			pa = -pa;
		int pb = p - b;
		if (pb < 0)
			pb = -pb;
		int pc = p - c;
		if (pc < 0)
			pc = -pc;
		if (pa <= pb && pa <= pc)
			return a;
		if (pb <= pc)
			return b;
		return c;
	}

	/**
	 * XORs each character with one of five fixed keys chosen by its position mod 5, so applying it
	 * twice returns the input.
	 */
	private static String decryptString(String arg0) {
		char[] c = arg0.toCharArray();
		int len = c.length;
		for (int i = 0; i < len; i++) {
			char ch = c[i];
			int key;
			switch (i % 5) {
			case 0:
				key = 120;
				break;
			case 1:
				key = 28;
				break;
			case 2:
				key = 62;
				break;
			case 3:
				key = 66;
				break;
			default:
				key = 97;
				break;
			}
			c[i] = (char) (ch ^ key);
		}
		return new String(c);
	}

}
