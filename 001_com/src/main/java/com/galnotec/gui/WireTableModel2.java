/*
 * Lists the wires from the connection dialog's source model to its target model in three columns:
 * source port name, an icon and target port name. refresh replaces the whole list and repaints the
 * dialog. removeWire deletes one wire and drops its row. The icons are static fields on
 * ConnectionDialog, loaded by the first model built while wireIcon is still null.
 */
package com.galnotec.gui;

import com.galnotec.project.Port;
import com.galnotec.project.WireModel;
import com.galnotec.utils.WFStrings;
import com.galnotec.utils.WFUtils;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class WireTableModel2 extends AbstractTableModel {

	/**
	 * The middle header is blank because that column shows only an icon.
	 */
	private String[] columnNames = {
		WFStrings.OUT_PORT_STRING,
		"", //$NON-NLS-1$
		WFStrings.IN_PORT_STRING,
	};

	private Vector wires = new Vector();

	final ConnectionDialog panel;

	public void refresh(){
		// The list is replaced, not merged, and the source and target models are read from the
		// dialog returned by getInstance.
		wires = Port.getWiresFromSourceToDest(ConnectionDialog.getInstance().sourceModel, ConnectionDialog.getInstance().targetModel);
		fireTableDataChanged();
		ConnectionDialog.getInstance().repaint();
	}

	public WireTableModel2(final ConnectionDialog panel) {
		super();
		this.panel = panel;
		// Only wireIcon is checked, and both icons are loaded together.
		if (ConnectionDialog.wireIcon == null) {
			ConnectionDialog.wireIcon = WFUtils.getImageIcon(decodeString("")); //$NON-NLS-1$
			ConnectionDialog.sourceIcon = WFUtils.getImageIcon(decodeString("")); //$NON-NLS-1$
		}
	}

	public int getColumnCount() {
		return 3;
	}

	public int getRowCount() {
		return wires.size();
	}

	public String getColumnName(final int col) {
		return columnNames[col];
	}

	public void removeWire(final int index) {
		// The row leaves the list before the wire is deleted, and the event reports that same
		// index.
		final WireModel wire = (WireModel) wires.remove(index);
		wire.delete();
		fireTableRowsDeleted(index, index);
	}

	public WireModel getWire(final int row) {
		return (WireModel) wires.elementAt(row);
	}

	public int indexOfWire(final WireModel wire) {
		return wires.indexOf(wire);
	}

	/**
	 * XORs each character with one of five key values, chosen by its index mod 5; index 7 uses the
	 * case 2 key.
	 */
	private static String decodeString(String txt) {
		char[] ret = txt.toCharArray();
		for (int i=0,j=ret.length;i<j;i++) {
			char c = ret[i];
			char cWith;
			switch (i%5) {
			case 0:cWith = 0x3f;break;
			case 1:cWith = 0x45;break;
			case 2:cWith = 0x1e;break;
			case 3:cWith = 0x77;break;
			default:cWith = 0x13;
			}
	
			ret[i] = (char) (c ^ cWith);
		}
		return new String(ret);
	}
	
	public Object getValueAt(final int row, final int col) {
		final WireModel wire = (WireModel) wires.elementAt(row);
		if (col == 2) {
			// Full name with a leading space and '|' turned into '/', so "a|b" becomes " a/b".
			return " " + wire.getPort2().getFullName().replace('|', '/'); //$NON-NLS-1$
		} else if (col == 1) {
			// Uses the selection state of the dialog's portTable at the same row index to choose
			// between the two icons.
			if(panel.portTable.isRowSelected(row))
				return ConnectionDialog.sourceIcon;
			else
				return ConnectionDialog.wireIcon;
		} else if (col == 0) {
			return " " + wire.getPort1().getFullName().replace('|', '/'); //$NON-NLS-1$
		} else {
			return null;
		}
	}

	public boolean isCellEditable(final int row, final int col) {
		return false;
	}

	/*
	 * The class of each column is taken from the value in the first row.
	 */
	public Class getColumnClass(final int c) {
		// The class is taken from the value in row 0 of that column.
		return getValueAt(0, c).getClass();
	}

}
