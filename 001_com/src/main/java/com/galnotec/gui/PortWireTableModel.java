/*
 * Feeds the wire selection dialog's table with one row per wire on the ports of a PortBundle,
 * including wires on each port's chain of exports. The input flag picks which end of a wire is
 * named and how rows are enabled, locked and given icons. While a wire is listed, this model is
 * one of its property listeners, and each reload removes the old registrations before adding new
 * ones. Property events either reload the whole list, redraw a single row, or ask the owning
 * dialog to resync its selection. A reload sets the owner's locked flag for its duration and calls
 * syncSelection after clearing it.
 */
package com.galnotec.gui;

import com.galnotec.WobHandler;
import com.galnotec.project.Port;
import com.galnotec.project.PortBundle;
import com.galnotec.project.WireModel;
import com.galnotec.utils.WFStrings;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Table model listing the wires attached to the ports of a port bundle.
 */
class PortWireTableModel extends AbstractTableModel implements PropertyChangeListener {

	/**
	 * Seven headers: columns 0, 2 and 3 get text that depends on the input flag, and the others
	 * stay blank.
	 */
	private String[] columnNames;

	private PortBundle bundle;

	/**
	 * Wires in row order; getValueAt, getWire and indexOfWire all index into this list.
	 */
	private Vector wires = new Vector();

	/**
	 * True when the table lists incoming wires; such rows are never reported as enabled or locked.
	 */
	private boolean input;

	/**
	 * Read only to find which rows are selected when choosing the icon for column 1.
	 */
	private JTable table;
	
	final WireSelectionDialog owner;

	public PortWireTableModel(final WireSelectionDialog owner, final JTable table, final boolean input) {
		super();
		this.owner = owner;
		this.table = table;
		this.input = input;
		columnNames = new String[7];
		columnNames[1] = ""; //$NON-NLS-1$
		columnNames[4] = ""; //$NON-NLS-1$
		columnNames[5] = ""; //$NON-NLS-1$
		columnNames[6] = ""; //$NON-NLS-1$
		columnNames[0] = input ? WFStrings.IN_PORT_STRING : WFStrings.OUT_PORT_STRING;
		// Column 2's header depends on the input flag; column 3's does not.
		columnNames[2] = input ? Messages.getString(decodeString("")) : Messages.getString(decodeString(""));
		columnNames[3] = Messages.getString(decodeString("")); //$NON-NLS-1$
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
			case 0:cWith = 0x32;break;
			case 1:cWith = 0x21;break;
			case 2:cWith = 0x68;break;
			case 3:cWith = 0x04;break;
			default:cWith = 0x6d;
			}
	
			ret[i] = (char) (c ^ cWith);
		}
		return new String(ret);
	}

	public void propertyChange(final PropertyChangeEvent pce) {
		if (pce.getPropertyName().equals(decodeString(""))) { //$NON-NLS-1$
			reloadWires();
		} else if (pce.getPropertyName().equals(decodeString(""))) { //$NON-NLS-1$
			reloadWires();
		} else if (pce.getPropertyName().equals(decodeString("")) //$NON-NLS-1$
				|| pce.getPropertyName().equals(decodeString(""))) { //$NON-NLS-1$
			// For these two events only the wire's own row is redrawn; the event source must be a
			// WireModel that is in the list.
			final int row = indexOfWire((WireModel) pce.getSource());
			fireTableRowsUpdated(row, row);
		} else if (pce.getPropertyName().equals(decodeString(""))) { //$NON-NLS-1$
			reloadWires();
		} else if (pce.getPropertyName().equals(decodeString(""))) { //$NON-NLS-1$
			// This event changes no rows; it only asks the dialog to match its selection again.
			owner.syncSelection(false);
		}
	}

	/**
	 * With a null bundle, reloadWires leaves the rows as they are, but the table is still told
	 * that its data changed.
	 */
	public void setBundle(final PortBundle bundle) {
		this.bundle = bundle;
		reloadWires();
		fireTableDataChanged();
	}

	/**
	 * Listeners are removed before the list is emptied, so the dropped wires stop calling
	 * propertyChange; no table event is fired here.
	 */
	public void clear() {
		unregisterWires();
		this.bundle = null;
		wires.removeAllElements();
	}

	public void unregisterWires() {
		if (wires != null) {
			final Enumeration enumeration = wires.elements();
			while (enumeration.hasMoreElements()) {
				final WireModel wire = (WireModel) enumeration.nextElement();
				wire.removePropertyChangeListener(this);
			}
		}
	}

	public void reloadWires() {
		if (bundle != null) {
			// locked stays true while the list is rebuilt and the table refreshed, and
			// syncSelection runs only after it is cleared.
			owner.locked = true;
			unregisterWires();
			wires.removeAllElements();
			final Enumeration portEnum = bundle.getPorts().elements();
			while (portEnum.hasMoreElements()) {
				Port port = (Port) portEnum.nextElement();
				// Follows getNextExport until null, so a port with two exports adds the wires of
				// three ports.
				while (port != null) {
					final Enumeration wireEnum = port.getLocalWires().elements();
					while (wireEnum.hasMoreElements()) {
						final WireModel wire = (WireModel) wireEnum.nextElement();
						wires.addElement(wire);
						wire.addPropertyChangeListener(this);
					}
					/* Collect the wires of every export of the port as well. */
					port = port.getNextExport();
				}
			}
			fireTableDataChanged();
			owner.locked = false;
			owner.syncSelection(false);
		}
	}

	public int getColumnCount() {
		return 7;
	}

	public int getRowCount() {
		return wires.size();
	}

	public String getColumnName(final int col) {
		return columnNames[col];
	}

	/**
	 * An output row is enabled when its wire has a previous wire; getValueAt then shows a blank
	 * name in column 0.
	 */
	public boolean isRowEnabled(final int row) {
		if (input) {
			return false;
		} else {
			return ((WireModel) wires.elementAt(row)).hasPreviousWire();
		}
	}

	/**
	 * An output row is locked when its wire has a next wire.
	 */
	public boolean isRowLocked(final int row) {
		if (input) {
			return false;
		} else {
			return ((WireModel) wires.elementAt(row)).hasNextWire();
		}
	}

	public void deleteWire(final int index) {
		final WireModel wire = (WireModel) wires.elementAt(index);
		// The row is not removed here; the list changes only when reloadWires runs.
		wire.delete();
		
	}

	public WireModel getWire(final int row) {
		return (WireModel) wires.elementAt(row);
	}

	public int indexOfWire(final WireModel wire) {
		return wires.indexOf(wire);
	}

	/**
	 * Columns: 0 port name, 1 direction icon, 2 WireLabel, 3 argument name, 4 enabled flag, 5
	 * breakpoint flag, 6 up icon.
	 */
	public Object getValueAt(final int row, final int col) {
		final WireModel wire = (WireModel) wires.elementAt(row);
		if (col == 4) {
			return new Boolean(wire.isEnabled());
		} else if (col == 5) {
			return new Boolean(wire.isBreakPoint());
		} else if (col == 1) {
			// The icon depends on both the input flag and whether the row is selected, giving four
			// possible icons.
			if (!input)
				if(table.isRowSelected(row))
					return WireSelectionDialog.upHoverIcon;
				else
					return WireSelectionDialog.downIcon;
			else if(table.isRowSelected(row))
				return WireSelectionDialog.downHoverIcon;
			else
				return WireSelectionDialog.deleteIcon;
		} else if (col == 0) {
			if (!input) {
				if (isRowEnabled(row)) {
					return ""; //$NON-NLS-1$
				} else {
					// Starts from the original of port1 and follows its exports to the one in the
					// bundle's WobModel. That port's full name is shown with a leading space and
					// each '|' turned into '/', so "a|b" becomes " a/b".
					Port port = wire.getPort1().getOriginal();
					while (port.getWobModel() != bundle.getWobModel()) {
						port = port.getNextExport();
					}
					return " " + port.getFullName().replace('|', '/'); //$NON-NLS-1$
				}
			} else {
				Port port = wire.getPort2().getOriginal();
				while (port.getWobModel() != bundle.getWobModel()) {
					port = port.getNextExport();
				}
				return " " + port.getFullName().replace('|', '/'); //$NON-NLS-1$
			}
		} else if (col == 2 || col == 3) {
			if (!input) {
				if (col == 2) {
					return new WireLabel(owner, bundle, wire, input, wire.getPort2());
				} else {
					// Blank when the far port has no argument ID; otherwise the name WobHandler
					// gives for that ID.
					return wire.getPort2().getArgID() == null ? "" : WobHandler.getName(wire.getPort2().getArgID()) + ""; //$NON-NLS-1$ //$NON-NLS-2$
				}
			} else if(col == 2){
				return new WireLabel(owner, bundle, wire, input, wire.getPort1());
			} else{
				return wire.getPort1().getArgID() == null ? "" : WobHandler.getName(wire.getPort1().getArgID()) + ""; //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else if(col == 6){
			return WireSelectionDialog.upIcon;
		}else {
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
