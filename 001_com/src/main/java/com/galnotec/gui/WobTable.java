/*
 * Table listing the children of a view pane's model, where each child model's own selected flag is
 * the source of selection. Clicks on rows go through changeSelection, which sets those flags, and
 * syncSelection or updateSelection copies the flags back into the table's row selection. Header
 * clicks lead to setSortState, which marks the sorted column's header renderer, sorts the child
 * model and resyncs selection because the rows have moved.
 */
package com.galnotec.gui;

import com.galnotec.gui.misc.SortHeaderRenderer;
import com.galnotec.project.WobModel;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class WobTable extends JTable {
	WobChildTableModel model;

	private WobViewPane owner;

	/**
	 * -1 means no column is sorted yet.
	 */
	public int sortColumn = -1;

	/**
	 * 1 means ascending, and any other value sorts descending in the model. 0 is also the
	 * renderer's mark for an unsorted column.
	 */
	public int sortOrder = 0;

	public void refreshModel() {
		model.detach();
	}

	/**
	 * Rows change only for a child the model contains; an indexOfChild result of -1 is ignored.
	 */
	public void updateSelection(WobModel kidModel) {
		int kidIndex = model.indexOfChild(kidModel);
		if (kidIndex != -1) {
			if (kidModel.isSelected()) {
				addRowSelectionInterval(kidIndex, kidIndex);
			} else
				removeRowSelectionInterval(kidIndex, kidIndex);
		}
	}

	public WobContentsPane getContentsPane() {
		return owner.getContentsPane();
	}

	/**
	 * toggle and extend follow JTable's Ctrl and Shift handling. A plain click clears the shared
	 * selection and selects this child, Shift adds it, and Ctrl flips it. Only Ctrl+Shift calls
	 * super, so in the other cases the table rows change only through updateSelection or
	 * syncSelection.
	 */
	@Override
	public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
		WobModel kidModel = model.getChild(rowIndex);
		boolean wasSelected = kidModel.isSelected();
		if (!toggle && !extend) {
			kidModel.getSelectionManager().clearSelection();
			kidModel.setSelected(true);
		}
		if (!toggle && extend) {
			kidModel.setSelected(true);
		}
		if (toggle && !extend) {
			kidModel.setSelected(!wasSelected);
		}
		if (toggle && extend)
			super.changeSelection(rowIndex, columnIndex, toggle, extend);
	}

	public void syncSelection() {
		for (int i = 0; i < getRowCount(); i++) {
			WobModel kidModel = model.getChild(i);
			if (kidModel.isSelected() && !isRowSelected(i)) {
				addRowSelectionInterval(i, i);
			}
			if (!kidModel.isSelected() && isRowSelected(i)) {
				removeRowSelectionInterval(i, i);
			}
		}
	}

	/**
	 * Every column gets a SortHeaderRenderer, which setSortState later casts and updates.
	 */
	@Override
	public void setModel(TableModel modelTest) {
		super.setModel(modelTest);
		for (int i = 0; i < modelTest.getColumnCount(); i++) {
			TableColumn column = getColumnModel().getColumn(i);
			if (column != null) {
				column.setHeaderRenderer(new SortHeaderRenderer());
			}
		}
	}

	public void setSortState(int newSortColumn, int newSortOrder) {
		// Clears the arrow on the previously sorted column before marking the new one.
		if (sortColumn != -1) {
			TableColumn column = getColumnModel().getColumn(sortColumn);
			if (column != null) {
				SortHeaderRenderer renderer = ((SortHeaderRenderer) column.getHeaderRenderer());
				renderer.sortOrder = 0;
			}
		}
		sortColumn = newSortColumn;
		sortOrder = newSortOrder;
		TableColumn column = getColumnModel().getColumn(sortColumn);
		if (column != null) {
			((SortHeaderRenderer) column.getHeaderRenderer()).sortOrder = sortOrder;
		}
		boolean isAscending = sortOrder == 1;
		model.sortChildren(sortColumn, isAscending);
		syncSelection();
	}

	/**
	 * setModel must run before the column widths are set, because it creates the columns. Enter is
	 * removed from the ancestor input map so JTable's default Enter binding no longer acts here.
	 */
	public WobTable(WobViewPane owner) {
		this.owner = owner;
		setShowGrid(false);
		this.model = new WobChildTableModel(this, owner.getWobModel());
		setModel(model);
		KeyStroke enterKey = KeyStroke
				.getKeyStroke(java.awt.event.KeyEvent.VK_ENTER, 0);
		SwingUtilities.getUIInputMap(this, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
				.remove(enterKey);
		this.setDefaultRenderer(WobNameCell.class, new NameCellRenderer(this));
		ColumnHeaderClickListener clickListener = new ColumnHeaderClickListener(this);
		getTableHeader().addMouseListener(clickListener);
		addMouseListener(new WobTableMouseListener(this));
		TableColumnModel colModel = getColumnModel();
		colModel.getColumn(0).setPreferredWidth(180);
		colModel.getColumn(1).setPreferredWidth(120);
		colModel.getColumn(2).setPreferredWidth(200);
		syncSelection();
	}
}
