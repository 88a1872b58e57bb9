/*
 * Lists the children of one WobModel in three columns: a WobNameCell, the name WobHandler gives
 * the child's ID, and the child's string representation. The rows are a copy of the parent's
 * children taken at construction. Named change events from the parent keep that copy current: one
 * event appends a child and another removes one. detach ends those events once the model is no
 * longer used. sortChildren reorders only the copy.
 */
package com.galnotec.gui;

import com.galnotec.WobHandler;
import com.galnotec.project.WobModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * TableModel that lists the children of a given WobModel.
 */
class WobChildTableModel extends AbstractTableModel implements PropertyChangeListener {

	private String[] columnNames = {
		Messages.getString(decodeString("")),
		Messages.getString(decodeString("")),
		Messages.getString(decodeString(""))
	};

	private WobModel parent;

	/**
	 * Row order; sorting and events change this copy and never the parent's own collection.
	 */
	private Vector children;
	
	final WobTable owner;

	private static String decodeString(String txt) {
		char[] ret = txt.toCharArray();
		for (int i=0,j=ret.length;i<j;i++) {
			char c = ret[i];
			char cWith;
			switch (i%5) {
			case 0:cWith = 0x4d;break;
			case 1:cWith = 0x09;break;
			case 2:cWith = 0x0f;break;
			case 3:cWith = 0x7e;break;
			default:cWith = 0x1a;
			}
	
			ret[i] = (char) (c ^ cWith);
		}
		return new String(ret);
	}
	
	public void sortChildren(final int column, final boolean descend) {
		// Sorts the copy in place and then fires a whole-table change, since any row may have
		// moved.
		final ChildComparator comparator = new ChildComparator(this, column, descend);
		Collections.sort(children, comparator);
		fireTableChanged(new TableModelEvent(this));
	}

	public int indexOfChild(final WobModel child) {
		return children.indexOf(child);
	}

	public WobModel getChild(final int row) {
		// Out-of-range rows give null here, while getValueAt indexes the list directly.
		if ((row < 0) || (row >= children.size())) {
			return null;
		} else {
			return (WobModel) children.elementAt(row);
		}
	}

	public WobChildTableModel(final WobTable owner, final WobModel parent) {
		super();
		this.owner = owner;
		this.parent = parent;
		// A copy, so later changes to the parent's collection show up only through property
		// events.
		children = new Vector(parent.getChildren());
		// The registration that detach undoes; until then the parent holds a reference to this
		// model.
		this.parent.addNamedChangeListener(this);
	}

	/*
	 * Stops listening to changes of the parent model.
	 */
	public void detach() {
		parent.removeNamedChangeListener(this);
	}

	public void propertyChange(final PropertyChangeEvent pce) {
		WobModel child;
		if (pce.getPropertyName().equals(decodeString(""))) { //$NON-NLS-1$
			// The event's new value carries the added child.
			child = (WobModel) pce.getNewValue();
			children.addElement(child);
			// New children are appended even after a sort, so with 3 rows the insert is reported
			// at index 3.
			fireTableRowsInserted(children.size() - 1, children.size() - 1);
		} else if (pce.getPropertyName().equals(decodeString(""))) { //$NON-NLS-1$
			child = (WobModel) pce.getNewValue();
			// The index is read before removal because the delete event must name the row the
			// child held.
			final int index = children.indexOf(child);
			children.removeElement(child);
			fireTableRowsDeleted(index, index);
		}
	}

	public int getColumnCount() {
		return 3;
	}

	public int getRowCount() {
		return children.size();
	}

	public String getColumnName(final int col) {
		return columnNames[col];
	}

	public boolean isCellEditable(final int row, final int col) {
		return false;
	}

	public Object getValueAt(final int row, final int col) {
		final WobModel child = (WobModel) children.elementAt(row);
		if (col == 0) {
			return new WobNameCell(owner, child);
		} else if(col == 1){
			return WobHandler.getName(child.getId());
		}else{
			return child.getStringRepresentation();
		}
	}

	public void setValueAt(final Object value, final int row, final int col) {
		// Only column 1 is written, as the child's name; isCellEditable is false, so a JTable will
		// not call this through cell editing.
		if (col == 1) {
			final String name = (String) value;
			final WobModel child = (WobModel) children.elementAt(row);
			child.setName(name);
		}
	}

	/*
	 * The class of each column is taken from the value in the first row.
	 */
	public Class getColumnClass(final int col) {
		// The class is taken from the value in row 0 of that column.
		return getValueAt(0, col).getClass();
	}

}
