package com.galnotec.gui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This class renders the name cells of a WobTable.
 */
public class NameCellRenderer extends DefaultTableCellRenderer {

	final WobTable owner;

	/**
	 * Constructor.
	 *
	 * @param owner the owning table
	 */
	public NameCellRenderer(final WobTable owner) {
		super();
		this.owner = owner;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	public Component getTableCellRendererComponent(final JTable table, final Object value, 
		final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		final WobNameCell wnc = (WobNameCell) value;
		final JLabel label = (JLabel) super.getTableCellRendererComponent(table, 
				wnc.getText(), isSelected, hasFocus, row, column);
		label.setIcon(wnc.getIcon());
		return label;
	}

}
