package wobs.scene3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** The map from a wob's port ids to the scene fields they drive, saved with old projects. */
public class PortFieldMapTest {

	private static PortFieldMap twoPorts() {
		PortFieldMap map = new PortFieldMap();
		map.putFields(7, 1, 0, 4);
		map.putFields(9, 2, 0, 5);
		return map;
	}

	/** What writeTo stores, readFrom restores: each id finds its field and back. */
	@Test
	public void savedMapReadsBack() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		twoPorts().writeTo(new DataOutputStream(bytes));

		PortFieldMap read = new PortFieldMap();
		read.readFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));

		assertEquals(2, read.size());
		assertEquals(7, read.findId(1, 0, 4));
		assertEquals(9, read.findId(2, 0, 5));
		assertEquals(5, read.getSpec(9).portId);
		assertEquals(1, read.getSpec(7).nodeId);
	}

	/** A clone holds the same entries; an unknown id or field finds nothing. */
	@Test
	public void cloneKeepsEntriesAndUnknownsFindNothing() {
		PortFieldMap copy = (PortFieldMap) twoPorts().clone();

		assertEquals(2, copy.size());
		assertEquals(9, copy.findId(2, 0, 5));
		assertNull(copy.getSpec(8));
		assertEquals(Integer.MIN_VALUE, copy.findId(2, 0, 6));
	}
}
