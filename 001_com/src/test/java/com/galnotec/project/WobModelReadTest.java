/*
 * Feeds WobModel.readExternal a stream that breaks after the bytes written here, and requires a
 * RuntimeException rather than a normal return.
 */
package com.galnotec.project;

import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/** A wob read from a project file whose stream fails part way. */
public class WobModelReadTest {

	@Test
	public void failingStreamFailsTheWob() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		// The stream holds a null object and then two UTF strings, after which it ends.
		out.writeObject(null);
		out.writeUTF("Scene");
		out.writeUTF("wob.scene");
		out.close();
		final InputStream data = new ByteArrayInputStream(bytes.toByteArray());
		InputStream failing = new InputStream() {
			public int read() throws IOException {
				int b = data.read();
				// At the end of the data the wrapper throws instead of returning -1, so any read
				// past the written bytes fails the way a dropped connection would.
				if (b < 0) throw new IOException("read failed");
				return b;
			}
		};
		try {
			// Both a normal return (through fail) and an escaping IOException fail the test, since
			// only RuntimeException is caught.
			new WobModel().readExternal(new ObjectInputStream(failing));
			fail("a wob whose stream fails must not be read as a whole wob");
		} catch (RuntimeException expected) {
		}
	}
}
