/*
 * Read-only result table model for the find panel. Each row is one model, shown as a list item,
 * its path, a name for its id and its string form. Rows are appended with addWobModel and cleared
 * all at once with clearWobModels.
 */
package com.galnotec.gui;

import com.galnotec.WobHandler;
import com.galnotec.project.WobModel;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

class WobTableModel extends AbstractTableModel {
	private String[] columnNames = { decode(""), decode(""), //$NON-NLS-1$ //$NON-NLS-2$
			decode(""), decode("") }; //$NON-NLS-1$ //$NON-NLS-2$

	private Vector models = new Vector();

	final FindPanel owner;

	WobTableModel(FindPanel owner) {
		super();
		this.owner = owner;
	}

	public WobModel getWobModel(int i) {
		return (WobModel) models.elementAt(i);
	}

	/**
	 * Fires an insert event for the new last row only; for example, adding the third result fires
	 * rows 2 to 2.
	 */
	public void addWobModel(WobModel wobModel) {
		models.add(wobModel);
		fireTableRowsInserted(models.size() - 1, models.size() - 1);
	}

	public void clearWobModels() {
		models.removeAllElements();
		// A structure change makes the table rebuild its columns, which resets their widths, so
		// the four widths are set again afterwards.
		fireTableStructureChanged();
		owner.resultTable.getColumnModel().getColumn(0).setPreferredWidth(250);
		owner.resultTable.getColumnModel().getColumn(1).setPreferredWidth(250);
		owner.resultTable.getColumnModel().getColumn(2).setPreferredWidth(100);
		owner.resultTable.getColumnModel().getColumn(3).setPreferredWidth(100);
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public int getRowCount() {
		return models.size();
	}

	@Override
	public String getColumnName(int col) {
		return columnNames[col];
	}

	/**
	 * Column 0 builds a new WobListItem on each call. Columns 3 and above all return the string
	 * form.
	 */
	public Object getValueAt(int row, int col) {
		WobModel wobModel = (WobModel) models.get(row);
		if (col == 0) {
			return new WobListItem(owner.owner, wobModel);
		} else if (col == 1) {
			return wobModel.getPath();
		} else if (col == 2) {
			return WobHandler.getName(wobModel.getId());
		} else {
			return wobModel.getStringRepresentation();
		}
	}

	/**
	 * The class is taken from row 0's value, so the model must hold at least one result when the
	 * table asks.
	 */
	@Override
	public Class getColumnClass(int c) {
		return getValueAt(0, c).getClass();
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}
	/**
	 * XORs each character with a key that repeats every five positions, so applying it twice gives
	 * back the input.
	 */
	private static String decode(final String in) {
		final char[] out = in.toCharArray();
		for(int i = 0, n = out.length; i < n; i++) {
			char c = out[i];
			final int j = i % 5;
			final char cipher;
			if(j == 0) cipher = 38;
			else if(j == 1) cipher = 16;
			else if(j == 2) cipher = 81;
			else if(j == 3) cipher = 113;
			else cipher = 41;
			c ^= cipher;
			out[i] = c;
		}
		return new String(out);
	}
}
