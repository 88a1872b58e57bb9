package wobs.scene3d.gui.tabs;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import javax.swing.JComboBox;

import org.junit.Test;

public class MeasurementConfigPanelTest {

	/** A stored value not yet in the list is added at the front; the other items keep their order. */
	@Test
	public void newItemGoesToFrontInOrder() throws Exception {
		JComboBox combo = new JComboBox(new Object[] { "a", "b", "c" });
		Method m = MeasurementConfigPanel.class.getDeclaredMethod("selectOrAddItem", JComboBox.class, String.class);
		m.setAccessible(true);
		m.invoke(null, combo, "n");
		assertEquals("n", combo.getItemAt(0));
		assertEquals("a", combo.getItemAt(1));
		assertEquals("b", combo.getItemAt(2));
		assertEquals("c", combo.getItemAt(3));
		assertEquals("n", combo.getSelectedItem());
	}
}
