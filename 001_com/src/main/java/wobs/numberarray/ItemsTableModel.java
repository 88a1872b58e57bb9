/*
 * Shows the panel's items vector as a two-column table. Column 0 shows each row index as a Double.
 * Column 1 parses the stored string into a Double and is the only editable column. Edits are
 * written back as strings into the same vector the panel holds, so the panel sees them without any
 * copying.
 */
package wobs.numberarray;

import javax.swing.table.AbstractTableModel;

final class ItemsTableModel extends AbstractTableModel
{
	final NumberArrayPropertiesPanel panel;

	ItemsTableModel(NumberArrayPropertiesPanel panel)
	{
		this.panel=panel;
	}

	public String getColumnName(int column)
	{
		if(column==0) 
			return Messages.getString(decode(""));
		else
			return Messages.getString(decode(""));
	}
	public Class getColumnClass(int columnIndex)
	{
		// The column class comes from row 0's value, which is a Double for both columns, so the
		// table uses the Double editor the panel registers.
		return getValueAt(0, columnIndex).getClass();
	}
	public int getColumnCount()
	{
		return 2;
	}
	public int getRowCount()
	{
		return panel.items.size();
	}
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// The row index is turned into text and parsed, so row 2 shows as 2.0.
		if(columnIndex==0) return Double.valueOf(""+rowIndex); //$NON-NLS-1$
		else return Double.valueOf((String)panel.items.elementAt(rowIndex));
	}

	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		return columnIndex==1;
	}
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		// Stores the edited value's text, so a Double 3.5 is kept as "3.5" and parsed again by
		// getValueAt.
		if(columnIndex==1) panel.items.setElementAt(aValue.toString(), rowIndex);
	}

	/** Decodes a string stored XOR-encoded with a repeating five-value key. */
	private static String decode(String encoded)
	{
		char[] chars=encoded.toCharArray();
		for(int i=0;i<chars.length;i++)
		{
			int key;
			switch(i%5)
			{
				case 0:
					key=27;
					break;
				case 1:
					key=51;
					break;
				case 2:
					key=40;
					break;
				case 3:
					key=49;
					break;
				default:
					key=26;
			}
			// XOR undoes itself, so applying the same key sequence twice gives back the input.
			chars[i]=(char)(chars[i]^key);
		}
		return new String(chars);
	}
}
