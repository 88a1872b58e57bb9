/*
 * Turns a frame's palette indices into GIF LZW codes. encode writes the minimum code size, a clear
 * code, then codes that start at initCodeSize+1 bits and widen up to 12. The codes are packed
 * least-significant bit first into sub-blocks of at most 255 bytes, followed by the end code and a
 * zero terminator. A linear-probing hash table maps each (prefix code, next index) pair to its
 * dictionary code; once all 4096 codes are taken, a clear code restarts the table.
 */
package com.galnotec.player.codec;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Compresses the colour indices of a GIF image with the variable-length LZW code of GIF89a
 * and writes them as data sub-blocks.
 */
public class LZWEncoder {
	private static final int MAX_BITS = 12;
	private static final int MAX_CODE = 1 << MAX_BITS;
	private static final int HASH_SIZE = 5003;

	private final byte[] pixels;
	private final int initCodeSize;

	private int[] hashKeys = new int[HASH_SIZE];
	private int[] hashCodes = new int[HASH_SIZE];
	private int codeSize, nextCode, clearCode;
	private int bitBuffer, bitCount;
	private byte[] block = new byte[255];
	private int blockLength;
	private OutputStream out;

	public LZWEncoder(int width, int height, byte[] pixels, int colorDepth) {
		this.pixels = pixels;
		// GIF needs a minimum code size of at least 2, so depth 1 still uses 2: clear code 4, end
		// code 5, first free code 6.
		this.initCodeSize = Math.max(2, colorDepth);
	}

	/** Writes the code size byte, the compressed data in sub-blocks and the block terminator. */
	public void encode(OutputStream os) throws IOException {
		out = os;
		out.write(initCodeSize);
		clearCode = 1 << initCodeSize;
		resetTable();
		writeCode(clearCode);
		if (pixels.length > 0) {
			int prefix = pixels[0] & 0xff;
			for (int i = 1; i < pixels.length; i++) {
				int c = pixels[i] & 0xff;
				// The prefix code of up to 12 bits sits above the 8-bit index, so a key never
				// equals -1, the empty-slot marker.
				int key = (prefix << 8) | c;
				int slot = find(key);
				if (hashKeys[slot] == key) {
					prefix = hashCodes[slot];
					continue;
				}
				writeCode(prefix);
				if (nextCode < MAX_CODE) {
					hashKeys[slot] = key;
					hashCodes[slot] = nextCode++;
					// With codeSize 3, assigning code 8 makes nextCode 9, which exceeds 8, so the
					// codes that follow use 4 bits.
					if (nextCode > (1 << codeSize) && codeSize < MAX_BITS) codeSize++;
				}
				else {
					// The clear code goes out at the current 12-bit width, before resetTable drops
					// back to initCodeSize+1.
					writeCode(clearCode);
					resetTable();
				}
				prefix = c;
			}
			writeCode(prefix);
		}
		writeCode(clearCode + 1);
		// Any partial last byte is padded with zero high bits.
		if (bitCount > 0) addByte(bitBuffer & 0xff);
		flushBlock();
		out.write(0);
	}

	private void resetTable() {
		java.util.Arrays.fill(hashKeys, -1);
		codeSize = initCodeSize + 1;
		nextCode = clearCode + 2;
	}

	/** Returns the slot of the key, or the empty slot where it would go. */
	private int find(int key) {
		int slot = (key * 31 + (key >>> 12)) % HASH_SIZE;
		if (slot < 0) slot += HASH_SIZE;
		while (hashKeys[slot] != -1 && hashKeys[slot] != key) slot = (slot + 1) % HASH_SIZE;
		return slot;
	}

	private void writeCode(int code) throws IOException {
		bitBuffer |= code << bitCount;
		bitCount += codeSize;
		while (bitCount >= 8) {
			addByte(bitBuffer & 0xff);
			bitBuffer >>>= 8;
			bitCount -= 8;
		}
	}

	private void addByte(int b) throws IOException {
		block[blockLength++] = (byte) b;
		if (blockLength == 255) flushBlock();
	}

	private void flushBlock() throws IOException {
		if (blockLength > 0) {
			out.write(blockLength);
			out.write(block, 0, blockLength);
			blockLength = 0;
		}
	}
}
