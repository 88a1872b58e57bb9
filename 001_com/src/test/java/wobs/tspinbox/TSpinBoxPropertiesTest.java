/*
 * Writes a plain TComponentProperties with writeExternal and reads it back through
 * TSpinBoxProperties.readExternal, which must cope with the missing step value and leave
 * getStepProp at 1.
 */
package wobs.tspinbox;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

import wobs.tcomponent.TComponentProperties;

public class TSpinBoxPropertiesTest {

	/** An older file without the step value still loads; the step keeps its default. */
	@Test
	public void olderDataWithoutStepLoads() throws Exception {
		TComponentProperties older = new TComponentProperties();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		older.writeExternal(out);
		// Flush so the ObjectOutputStream's buffered block data reaches the byte array before it
		// is read.
		out.flush();

		TSpinBoxProperties props = new TSpinBoxProperties();
		props.readExternal(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(1, props.getStepProp());
	}
}
