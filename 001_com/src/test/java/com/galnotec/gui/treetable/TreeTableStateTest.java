/*
 * Checks that TreeTableState shows one row for each visible node of its tree, and that a
 * RowSelectionFilter keeps refused rows out of both the table and the tree selection, also after
 * the filter changes.
 */
package com.galnotec.gui.treetable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.junit.Test;

/** The tree table of the connection helper: rows are the visible tree nodes, a filter decides which may be selected. */
public class TreeTableStateTest {

	/** Folder "Numbers" with the ports "a", "b", "c"; column 0 is the tree, column 1 the node's text. */
	private static TreeTableState portTable() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
		DefaultMutableTreeNode folder = new DefaultMutableTreeNode("Numbers");
		root.add(folder);
		folder.add(new DefaultMutableTreeNode("a"));
		folder.add(new DefaultMutableTreeNode("b"));
		folder.add(new DefaultMutableTreeNode("c"));
		TreeTableState table = new TreeTableState(new AbstractTreeTableModel(root) {
			public int getColumnCount() { return 2; }
			public String getColumnName(int column) { return "column " + column; }
			// Column 0 reports TreeTableModel as its class, which marks it as the tree column;
			// getValueAt returns the node's user object for every column.
			public Class getColumnClass(int column) { return column == 0 ? TreeTableModel.class : String.class; }
			public Object getValueAt(Object node, int column) { return ((DefaultMutableTreeNode) node).getUserObject(); }
			public int getChildCount(Object node) { return ((TreeNode) node).getChildCount(); }
			public Object getChild(Object node, int i) { return ((TreeNode) node).getChildAt(i); }
		});
		// With the root hidden, row 0 is the folder, and rows 1 to 3 are its ports once it is
		// expanded.
		table.getTree().setRootVisible(false);
		return table;
	}

	@Test
	public void rowsFollowTheExpandedTree() {
		TreeTableState table = portTable();
		assertEquals(1, table.getRowCount());
		table.getTree().expandRow(0);
		assertEquals(4, table.getRowCount());
		// After expanding, the rows are 0 Numbers, 1 a, 2 b and 3 c, so row 2, column 1 holds b.
		assertEquals("b", table.getValueAt(2, 1));
		table.getTree().collapseRow(0);
		assertEquals(1, table.getRowCount());
	}

	@Test
	public void filterKeepsRowsOutOfTheSelection() {
		final TreeTableState table = portTable();
		table.getTree().expandRow(0);
		final Vector refused = new Vector();
		refused.add("Numbers");
		table.setRowFilter(new RowSelectionFilter() {
			public boolean isSelectable(int row) {
				return !refused.contains(table.getValueAt(row, 1));
			}
		});
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Asking for rows 0 to 2 gives 1 and 2, because row 0 holds Numbers, which the filter
		// refuses.
		table.setRowSelectionInterval(0, 2);
		assertArrayEquals(new int[] { 1, 2 }, table.getSelectedRows());
		// An interval made only of refused rows leaves the earlier selection as it was, and the
		// tree's selection matches the table's.
		table.setRowSelectionInterval(0, 0);
		assertArrayEquals(new int[] { 1, 2 }, table.getSelectedRows());
		assertArrayEquals(new int[] { 1, 2 }, table.getTree().getSelectionRows());

		// the filter changes (another source port chosen): rows it now refuses leave the selection
		refused.add("a");
		// refreshRows applies the changed filter again, so row 1 (a) leaves and only row 2 (b)
		// stays selected.
		table.refreshRows();
		assertArrayEquals(new int[] { 2 }, table.getSelectedRows());
	}
}
