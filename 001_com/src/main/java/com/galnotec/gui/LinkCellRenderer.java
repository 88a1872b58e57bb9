package com.galnotec.gui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a wire label cell with its icon and text.
 */
public class LinkCellRenderer extends DefaultTableCellRenderer {
	
	final WireSelectionDialog owner;

	/**
	 * Constructor.
	 *
	 * @param owner the owning dialog
	 */
	public LinkCellRenderer(final WireSelectionDialog owner) {
		super();
		this.owner = owner;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	public Component getTableCellRendererComponent(final JTable table, final Object value, 
		final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		final WireLabel wli = (WireLabel) value;
		final JLabel label = (JLabel) super.getTableCellRendererComponent(table, 
				"", isSelected, hasFocus, row, column);  //$NON-NLS-1$
		label.setIcon(wli.getIcon());
		label.setText(wli.getTooltipText());
		return label;
	}
}
