/*
 * Read-only table model of wires for the wire filter panel. Each row is one wire, showing its
 * first port, a fixed icon, its second port, and a name for the second port's argument id. Rows
 * are appended one at a time with addWire and all dropped at once with clearWires.
 */
package com.galnotec.gui;

import com.galnotec.WobHandler;
import com.galnotec.project.WireModel;
import com.galnotec.utils.WFUtils;

import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

class WireTableModel extends AbstractTableModel {
	private String[] columnNames = { decode(""), "", //$NON-NLS-1$ //$NON-NLS-2$
			decode(""), decode("") };

	@SuppressWarnings("rawtypes")
	private Vector wires = new Vector();

	private ImageIcon icon;

	final WireFilterPanel owner;

	public WireTableModel(WireFilterPanel owner) {
		super();
		this.owner = owner;
		icon = WFUtils.getImageIcon(decode(""));
	}

	public WireModel getWire(int i) {
		return (WireModel) wires.elementAt(i);
	}

	/**
	 * Fires an insert event for the new last row only; for example, adding the fourth wire fires
	 * rows 3 to 3.
	 */
	public void addWire(WireModel wire) {
		wires.add(wire);
		fireTableRowsInserted(wires.size() - 1, wires.size() - 1);
	}

	public void clearWires() {
		wires.removeAllElements();
		// A structure change makes the table rebuild its columns, which resets their widths, so
		// the widths are set again afterwards. Column 1 is capped at 20 to fit the icon.
		fireTableStructureChanged();
		owner.wireTable.getColumnModel().getColumn(0).setPreferredWidth(200);
		owner.wireTable.getColumnModel().getColumn(1).setMaxWidth(20);
		owner.wireTable.getColumnModel().getColumn(2).setPreferredWidth(350);
		owner.wireTable.getColumnModel().getColumn(3).setPreferredWidth(70);
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public int getRowCount() {
		return wires.size();
	}

	@Override
	public String getColumnName(int col) {
		return columnNames[col];
	}

	/**
	 * Each call builds new PortListItem wrappers for the port cells.
	 */
	public Object getValueAt(int row, int col) {
		WireModel wire = (WireModel) wires.get(row);
		if (col == 0) {
			return new PortListItem(owner.owner, wire.getPort1());
		} else if (col == 1) {
			return icon;
		} else if (col == 2) {
			return new PortListItem(owner.owner, wire.getPort2());
		} else {
			// A missing argument id gives an empty cell rather than a looked-up name.
			if (wire.getPort2().getArgID() == null)
				return ""; //$NON-NLS-1$
			return "" + WobHandler.getName(wire.getPort2().getArgID()); //$NON-NLS-1$
		}
	}

	/**
	 * The class is taken from row 0's value, so the model must hold at least one wire when the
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
			if(j == 0) cipher = 41;
			else if(j == 1) cipher = 37;
			else if(j == 2) cipher = 66;
			else if(j == 3) cipher = 7;
			else cipher = 25;
			c ^= cipher;
			out[i] = c;
		}
		return new String(out);
	}
}
