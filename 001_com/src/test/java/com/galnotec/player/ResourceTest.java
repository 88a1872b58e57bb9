/*
 * Checks that a Resource whose input stream fails part way through loading still finishes: it
 * reports itself complete, leaves its manager's pending list and keeps the bytes read before the
 * failure.
 */
package com.galnotec.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.junit.Test;

/** Resource loading: a stream that fails part way. */
public class ResourceTest {

	@Test
	public void readErrorEndsTheLoad() throws Exception {
		Core core = new Core();
		ResourceManager manager = new ResourceManager(core, new Vector());
		InputStream failing = new InputStream() {
			int n;
			public int read() throws IOException {
				// The test n++ < 3 holds for n = 0, 1 and 2, so the first three reads return 'a'
				// and the fourth throws.
				if (n++ < 3) return 'a';
				throw new IOException("connection lost");
			}
		};
		Resource res = new Resource(core, failing, manager, "a.gif");
		// The resource is added by hand, so the later check shows that load itself removes a
		// resource whose stream failed.
		manager.pending.addElement(res);
		res.load();
		assertTrue(res.isComplete());
		assertFalse(manager.pending.contains(res));
		assertEquals(3, res.data.length);
	}
}
