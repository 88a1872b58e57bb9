/*
 * Table model with no data of its own. The row count and column 1 come straight from the panel's
 * fileNames and icons vectors, so both must keep the same length and order. Column 0 shows the row
 * index.
 */
package wobs.texturearray;

import javax.swing.table.AbstractTableModel;

class TextureArrayPropertiesPanel$MyTableModel extends AbstractTableModel { 
    final String[] columnNames = {Messages.getString(decrypt("")),
            Messages.getString(decrypt(""))};
    final TextureArrayPropertiesPanel panel;

    TextureArrayPropertiesPanel$MyTableModel(TextureArrayPropertiesPanel panel) {
        super();
        this.panel = panel;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return panel.fileNames.size();
    }

    public String getColumnName(int col) {
        return columnNames[col] ;
    }

    public Object getValueAt(int row, int col) {
        if(col==0) {
            // Row 3 shows " 3"; this column is plain text and cannot be edited.
            return " "+row;
        } else {
            return panel.icons.elementAt(row);
        }
    }

    public Class getColumnClass(int c) {
        // The class is taken from the row 0 value, so the answer depends on at least one row
        // existing.
        return getValueAt(0, c).getClass();
    }  

    public boolean isCellEditable(int row, int col) {
        if(col==0) {
            return false;
        } else {
            return true;
        }
    }

    public void setValueAt(Object value, int row, int col) {
        if(col==0) {
        } else {
            // An edit past the current end of fileNames is dropped, and icons is not changed here.
            if(row < panel.fileNames.size()) panel.fileNames.setElementAt(value,row);
        }
    }

    public void addFileName(String fileName) {
        panel.fileNames.addElement(fileName);
    }
    
	// Decodes a string with a repeating five-key XOR
	private static String decrypt(String s) {
		// Since i % 5 is always 0 to 4, the switch always replaces the starting key. XOR with the
		// same key undoes itself, so one routine serves both ways.
		char[] charArray = s.toCharArray();
		for(int i = 0, j = charArray.length; i < j; i++)
		{
			char c = charArray[i];
			int decode=42;
			switch(i % 5){
			case 0:
				decode = 108;
				break;
			case 1:
				decode = 79;
				break;
			case 2:
				decode = 98;
				break;
			case 3:
				decode = 45;
				break;
			case 4:
				decode = 42;
				break;
			}
			charArray[i]=(char) (c ^ decode);
		}
		return new String(charArray);
	}
}
