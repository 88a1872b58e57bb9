package com.galnotec.gui;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/** Moving an exported port up or down in the ports dialog, together with its name field. */
public class ConnectionMoveItemTest {

	// A Port cannot be created here (its class initialiser needs a resource bundle),
	// so the moved port is the list's null entry; shift() finds it by indexOf.
	private static Vector list(Object... items) {
		return new Vector(Arrays.asList(items));
	}

	@Test
	public void movesTheNameFieldWithThePort() {
		Vector ports = list("a", null, "c");
		Vector fields = list("fieldA", "fieldB", "fieldC");
		new ConnectionMoveItem(null, ports, null, true, fields).shift();
		assertEquals(list(null, "a", "c"), ports);
		assertEquals(list("fieldB", "fieldA", "fieldC"), fields);

		ports = list("a", null, "c");
		fields = list("fieldA", "fieldB", "fieldC");
		new ConnectionMoveItem(null, ports, null, false, fields).shift();
		assertEquals(list("a", "c", null), ports);
		assertEquals(list("fieldA", "fieldC", "fieldB"), fields);
	}
}
