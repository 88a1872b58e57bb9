package com.galnotec.player.codec;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the data of one IDAT chunk of a PNG stream. b holds the bytes left in the chunk; the
 * reader sets it again when the next IDAT chunk follows. available() returns -1 once the
 * chunk is exhausted.
 */
public class IdatIs extends InputStream {
	private InputStream src;
	public int b;

	public IdatIs(InputStream src, int chunkLen) {
		this.src = src;
		this.b = chunkLen;
	}

	public int read() throws IOException {
		if (b <= 0) return -1;
		int c = src.read();
		if (c != -1) b--;
		return c;
	}

	public int read(byte[] buf, int off, int len) throws IOException {
		if (b <= 0) return -1;
		int n = src.read(buf, off, Math.min(len, b));
		if (n > 0) b -= n;
		return n;
	}

	public int available() throws IOException {
		if (b <= 0) return -1;
		return Math.min(b, src.available());
	}
}
