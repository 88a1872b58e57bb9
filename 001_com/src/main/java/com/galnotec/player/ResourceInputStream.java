package com.galnotec.player;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the bytes of a resource: either a complete byte array, or a resource that is still
 * loading, in which case reading waits for the bytes that have not arrived yet.
 */
public class ResourceInputStream extends InputStream {
	private byte[] complete;
	private Resource resource;
	private int pos = 0;
	private int mark = 0;

	public ResourceInputStream(byte[] complete) {
		this.complete = complete;
	}

	public ResourceInputStream(Resource resource) {
		this.resource = resource;
	}

	/** Waits until at least one more byte is there or the resource is complete; returns the bytes available. */
	private int waitForBytes() {
		if (complete != null) return complete.length - pos;
		while (true) {
			int avail = resource.loadedBytes - pos;
			if (avail > 0 || resource.isComplete()) return avail;
			try { Thread.sleep(20); } catch (InterruptedException e) { return 0; }
		}
	}

	private byte[] bytes() { return complete != null ? complete : resource.data; }

	public int read() throws IOException {
		if (waitForBytes() <= 0) return -1;
		return bytes()[pos++] & 0xff;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) return 0;
		int avail = waitForBytes();
		if (avail <= 0) return -1;
		int n = Math.min(len, avail);
		System.arraycopy(bytes(), pos, b, off, n);
		pos += n;
		return n;
	}

	public int available() throws IOException {
		if (complete != null) return complete.length - pos;
		return Math.max(0, resource.loadedBytes - pos);
	}

	public boolean markSupported() { return true; }

	public synchronized void mark(int readlimit) { mark = pos; }

	public synchronized void reset() throws IOException { pos = mark; }

	public void close() throws IOException {
		if (resource != null) resource.removeStream(this);
	}
}
