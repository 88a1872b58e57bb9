/*
 * Checks that the Add action of NumberArrayPropertiesPanel adds a row whose value column is typed
 * as Double, so the JTable can show it.
 */
package wobs.numberarray;

import static org.junit.Assert.assertEquals;

import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableColumnModel;

import org.junit.Test;

public class NumberArrayPropertiesPanelTest {

	/** A row added with the Add button holds a number, so the table can show it. */
	@Test
	public void addedRowShowsAsNumber() throws Exception {
		NumberArrayPropertiesPanel panel = new NumberArrayPropertiesPanel();
		// The panel is built without its usual wiring, so the test supplies the items and a table
		// itself.
		panel.items = new Vector();
		// The table field is private, so reflection is used to set it.
		Field table = NumberArrayPropertiesPanel.class.getDeclaredField("table");
		table.setAccessible(true);
		table.set(panel, new JTable(panel.tableModel, new DefaultTableColumnModel()));
		panel.actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, ""));
		assertEquals(1, panel.tableModel.getRowCount());
		// A column class of Double lets JTable pick its number renderer.
		assertEquals(Double.class, panel.tableModel.getColumnClass(1));
	}
}
