package com.galnotec.player.codec;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an animated GIF (GIF89a): each frame is reduced to at most 256 colours (NeuQuant or
 * the octree of Quantize) and stored with its own colour table, delay and optional transparent colour.
 */
public class AnimatedGifEncoder {
	/** Colour reduction with the NeuQuant network. */
	public static final int QUANTIZER_NEUQUANT = 1;
	/** Colour reduction with the octree of Quantize. */
	public static final int QUANTIZER_OCTREE = 2;

	private OutputStream out;
	private int delay = 0;				// 1/100 s
	private int repeat = -1;			// -1 play once, 0 forever, else the count
	private Color transparent;
	private int colorDepth = 8;			// bits per pixel, 1..8
	private int sample = 10;			// NeuQuant sampling factor, 1 = every pixel
	private int quantizer = QUANTIZER_NEUQUANT;
	private boolean firstFrame = true;

	/** Starts the GIF on the stream. */
	public void start(OutputStream os) throws IOException {
		out = os;
		writeString("GIF89a");
		firstFrame = true;
	}

	/** Frame delay in milliseconds. */
	public void setDelay(int ms) { delay = Math.round(ms / 10.0f); }

	/** Number of times the animation is repeated: -1 plays once, 0 loops forever. */
	public void setRepeat(int count) { repeat = count; }

	/** Colour that is shown transparent (the nearest colour of each frame), or null. */
	public void setTransparent(Color c) { transparent = c; }

	/** Bits per pixel (1..8): the frames have at most 2^depth colours. */
	public void setColorDepth(int depth) { colorDepth = Math.max(1, Math.min(8, depth)); }

	/** NeuQuant sampling factor: 1 looks at every pixel (best), 30 at every 30th (fastest). */
	public void setSample(int factor) { sample = Math.max(1, Math.min(30, factor)); }

	/** QUANTIZER_NEUQUANT or QUANTIZER_OCTREE. */
	public void setQuantizer(int q) { quantizer = q; }

	/** Adds a frame. */
	public void addFrame(BufferedImage image) throws IOException {
		int w = image.getWidth(), h = image.getHeight();
		int[] rgb = image.getRGB(0, 0, w, h, null, 0, w);
		int colors = 1 << colorDepth;
		byte[] indices = new byte[rgb.length];
		int[] palette;
		if (quantizer == QUANTIZER_OCTREE) palette = Quantize.quantizeImage(rgb, colors, indices);
		else palette = neuQuant(rgb, colors, indices);

		if (firstFrame) {
			writeShort(w); writeShort(h);
			out.write(0x70);	// no global colour table, 8 bits colour resolution
			out.write(0);		// background colour index
			out.write(0);		// pixel aspect ratio
			if (repeat >= 0) {
				out.write(0x21); out.write(0xff); out.write(11);
				writeString("NETSCAPE2.0");
				out.write(3); out.write(1); writeShort(repeat); out.write(0);
			}
			firstFrame = false;
		}

		int transIndex = -1;
		if (transparent != null) transIndex = new Quantize.Cube.Search().closest(palette, transparent.getRGB() & 0xffffff);

		// Graphic control extension
		out.write(0x21); out.write(0xf9); out.write(4);
		out.write(transIndex >= 0 ? (2 << 2) | 1 : 0);
		writeShort(delay);
		out.write(Math.max(0, transIndex));
		out.write(0);

		// Image descriptor with the local colour table
		out.write(0x2c);
		writeShort(0); writeShort(0); writeShort(w); writeShort(h);
		out.write(0x80 | (colorDepth - 1));
		for (int i = 0; i < colors; i++) {
			int c = i < palette.length ? palette[i] : 0;
			out.write((c >> 16) & 0xff); out.write((c >> 8) & 0xff); out.write(c & 0xff);
		}
		new LZWEncoder(w, h, indices, colorDepth).encode(out);
	}

	/** Ends the GIF. */
	public void finish() throws IOException {
		out.write(0x3b);
		out.flush();
	}

	private int[] neuQuant(int[] rgb, int colors, byte[] indices) {
		byte[] bytes = new byte[rgb.length * 3];
		for (int i = 0, k = 0; i < rgb.length; i++) {
			bytes[k++] = (byte) (rgb[i] >> 16);
			bytes[k++] = (byte) (rgb[i] >> 8);
			bytes[k++] = (byte) rgb[i];
		}
		NeuQuant nq = new NeuQuant(bytes, bytes.length, sample, colors);
		byte[] map = nq.quantize();
		int[] palette = new int[colors];
		for (int i = 0; i < colors; i++) palette[i] = (map[3 * i] & 0xff) << 16 | (map[3 * i + 1] & 0xff) << 8 | (map[3 * i + 2] & 0xff);
		for (int i = 0; i < rgb.length; i++) indices[i] = (byte) nq.findClosest((rgb[i] >> 16) & 0xff, (rgb[i] >> 8) & 0xff, rgb[i] & 0xff);
		return palette;
	}

	private void writeShort(int v) throws IOException {
		out.write(v & 0xff);
		out.write((v >> 8) & 0xff);
	}

	private void writeString(String s) throws IOException {
		for (int i = 0; i < s.length(); i++) out.write((byte) s.charAt(i));
	}
}
