/*
 * Renders list or combo entries with one reused label, using the list's selection colors for the
 * selected row and a UIManager color for ChoiceItem entries that report themselves disabled.
 */
package com.galnotec.publish;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

class CellRenderer extends JLabel implements ListCellRenderer {
	final PublishDialog owner;
	public CellRenderer(PublishDialog owner) {
		this.owner = owner;
		setOpaque(true);
		setBorder(new EmptyBorder(1, 1, 1, 1));
	}

	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		if (isSelected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		} else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}
		// A disabled item keeps the plain background even when selected, so it never shows as
		// highlighted; any non-null value must be a ChoiceItem, or the cast throws.
		if (value != null && !((ChoiceItem) value).isEnabled()) {
			setBackground(list.getBackground());
			setForeground(UIManager.getColor(decode(""))); //$NON-NLS-1$
		}
		setFont(list.getFont());
		setText((value == null) ? "" : value.toString()); //$NON-NLS-1$
		return this;
	}

	// XOR decoder
	private static String decode(String in) {
		String pwd = "PGw=P"; //$NON-NLS-1$
		char c[] = in.toCharArray();
		for (int i = 0; i < c.length; i++) {
			c[i] = (char) (c[i] ^ pwd.charAt(i % pwd.length()));
		}
		return new String(c);
	}
}
