package wobs.progressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.event.MouseEvent;

import org.junit.Test;

public class b50_GraphTest {

	/** A point selected before the graph is cleared is no longer selected, so it cannot be removed again. */
	@Test
	public void clearDropsSelection() {
		b50_Graph g = new b50_Graph(null, null);
		g.mousePressed(new MouseEvent(g, MouseEvent.MOUSE_PRESSED, 0, 0, 1010, 1010, 1, false));
		assertEquals(g.nodes.elementAt(0), g.selected);
		g.clear();
		assertNull(g.selected);
	}
}
