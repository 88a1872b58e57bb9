package com.galnotec.gui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a cell as a label showing the item's icon and formatted name.
 */
public class StyledLabelRenderer extends DefaultTableCellRenderer {
	
	final PropertiesDialog2 owner;

	/**
	 * Constructor.
	 *
	 * @param owner the owning dialog
	 */
	public StyledLabelRenderer(final PropertiesDialog2 owner) {
		super();
		this.owner = owner;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	public Component getTableCellRendererComponent(final JTable table, final Object value, 
		final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		final WobListItem wli = (WobListItem) value;
		final JLabel label = (JLabel) super.getTableCellRendererComponent(table, 
				"", isSelected, hasFocus, row, column);  //$NON-NLS-1$
		
		label.setIcon(wli.getIcon());
		final String replacedName = wli.getName().replaceAll("", decodeString("")); //$NON-NLS-1$
		final String prefix = decodeString(""); //$NON-NLS-1$
		final String str = prefix + decodeString("") + replacedName; //$NON-NLS-1$
		label.setText(str + decodeString("")); //$NON-NLS-1$
		
		return label;
	}
	
	private static String decodeString(String txt) {
		char[] ret = txt.toCharArray();
		for (int i=0,j=ret.length;i<j;i++) {
			char c = ret[i];
			char cWith;
			switch (i%5) {
			case 0:cWith = 0x57;break;
			case 1:cWith = 0x22;break;
			case 2:cWith = 0x35;break;
			case 3:cWith = 0x52;break;
			default:cWith = 0x12;
			}
	
			ret[i] = (char) (c ^ cWith);
		}
		return new String(ret);
	}
}
