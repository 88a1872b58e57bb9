package com.galnotec.gui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a cell as a label showing the item's icon and text.
 */
public class IconLabelRenderer extends DefaultTableCellRenderer {
	final PropertiesDialog2 owner;
	/**
	 * @param owner the owning dialog
	 */
	public IconLabelRenderer(PropertiesDialog2 owner) {
		super();
		this.owner=owner;
	}

	/**
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
	 *      java.lang.Object, boolean, boolean, int, int)
	 */
	public Component getTableCellRendererComponent(
		final JTable table,
		final Object value,
		final boolean isSelected,
		final boolean hasFocus,
		final int row,
		final int column) {
		
		final PortListItem li = (PortListItem) value;

		final JLabel label =
			(JLabel) super.getTableCellRendererComponent(
				table,
				"",  //$NON-NLS-1$
				isSelected,
				hasFocus,
				row,
				column);

		label.setIcon(li.getIcon());
		
		label.setText(li.getDisplayText());
		return label;
	}
}
