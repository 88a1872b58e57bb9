/*
 * Presents a Vector of UpdateItem as a four-column table: a selection checkbox, the name, the
 * version and the size divided by 1024. It reads the owner's Vector directly, so items the owner
 * removes disappear without copying. Only the checkbox column writes back to the items.
 */
package com.galnotec.liveupdate;

import com.galnotec.utils.WFStrings;
import com.galnotec.utils.WFUtils;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

class UpdateTableModel extends AbstractTableModel {

	final String[] columnNames = {
		Messages.getString(decode("")), 
		Messages.getString(decode("")), 
		Messages.getString(decode("")), 
		Messages.getString(decode(""))
	}; //$NON-NLS-1$
	private Vector items;
	
	public UpdateItem getItem(int index) {
		return (UpdateItem)items.elementAt(index);
	}

	public UpdateTableModel(Vector items) {
		this.items = items;		
	}
	
	public int getColumnCount() {
		return columnNames.length;
	}
	public int getRowCount() {
		return items.size();
	}
	@Override
	public String getColumnName(int col) {
		return columnNames[col];
	}
	public Object getValueAt(int row, int col) {
		UpdateItem item = (UpdateItem)items.elementAt(row);
		if (col == 1) {
			// The leading space moves the name away from the checkbox column.
			return " "+item.getName();
		} else if (col == 2) {
			return item.getVersion();
		} else if (col == 3) {
			// The size is divided by 1024 and passed as a Double to a localized format pattern;
			// for example, 2048 gives 2.
			return WFUtils.format(Messages.getString(decode("")), new Double[] {new Double(item.getSize()/1024)}); //$NON-NLS-1$
		} else if (col == 0) {
			return new Boolean(item.isSelected());
		}
		else return WFStrings.ERROR_STRING;
	}
	
	@Override
	public Class getColumnClass(int c) {
		// Uses the type of row 0's value, so column 0 reports Boolean and JTable draws checkboxes.
		// With an empty Vector, elementAt throws.
		return getValueAt(0, c).getClass();
	}
	
	@Override
	public boolean isCellEditable(int row, int col) {
		if (col == 0) return true;
		else return false;
	}
	
	@Override
	public void setValueAt(Object value, int row, int col) {
		// Only column 0 is written, which matches isCellEditable. The value must be a Boolean.
		if (col == 0) {
			Boolean b = (Boolean)value;
			((UpdateItem)items.elementAt(row)).setSelected(b.booleanValue());
		}
	
	}

		
	private static String decode(String ss){
		char[] c = ss.toCharArray();
		for(int i=0,j=c.length;i<j;i++){
			c[i]^= (i%5==0?85:(i%5==1)?54:(i%5==2)?95:(i%5==3)?113:66);
		}
		return new String(c);
	}
}
