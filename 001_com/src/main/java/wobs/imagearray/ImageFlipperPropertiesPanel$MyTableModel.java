package wobs.imagearray;

import javax.swing.table.AbstractTableModel;

class ImageFlipperPropertiesPanel$MyTableModel extends AbstractTableModel {

	final String[] columnNames = { 
			Messages.getString(decodeString("")),
			Messages.getString(decodeString("")) };

	final ImageFlipperPropertiesPanel panel;
	
	ImageFlipperPropertiesPanel$MyTableModel(ImageFlipperPropertiesPanel panel) {
		super();
		this.panel = panel;
	}
	
	public int getColumnCount() {
		return columnNames.length;
	}

	public int getRowCount() {
		return panel.filePaths.size();
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	public Object getValueAt(int row, int column) {
		if (column == 0) {
			return " " + row;
		}
		return panel.icons.elementAt(row);
	}

	/*
	 * JTable uses this method to determine the default renderer/ editor for
	 * each cell.
	 */
	@Override
	public Class getColumnClass(int column) {
		return getValueAt(0, column).getClass();
	}

	/*
	 * Don't need to implement this method unless your table's editable.
	 */
	@Override
	public boolean isCellEditable(int row, int column) {

		if (column == 0) {
			return false;
		}
		return true;
	}

	/*
	 * Don't need to implement this method unless your table's data can change.
	 */
	@Override
	public void setValueAt(Object value, int row, int column) {
		if (column == 0) {
			return;
		}
		if (row < panel.filePaths.size()) {
			panel.filePaths.setElementAt(value, row);
		}
	}

	public void addFilePath(String filePath) {
		panel.filePaths.addElement(filePath);
	}

	private static String decodeString(String x){char ch[]=x.toCharArray();int chl=ch.length;for(int i=0;i<chl;i++){ch[i]^=(new int[]{0x59, 0x1f, 0x7e, 0x30, 0x13})[i%5];}return new String(ch);}
}
