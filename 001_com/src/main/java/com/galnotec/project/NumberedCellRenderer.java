/*
 * List cell renderer that shows each item's toString with its check sum removed by
 * FileDependency.removeCheckSum. When numbered is set, the text is prefixed with a one-based
 * position padded to two digits, followed by a decoded separator.
 */
package com.galnotec.project;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class NumberedCellRenderer extends DefaultListCellRenderer {
	private boolean numbered;
	final ItemOrderDialog owner;

	public NumberedCellRenderer(final ItemOrderDialog owner, boolean numbered) {
		super();
		this.owner = owner;
		this.numbered = numbered;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		// The superclass sets colors, font and border for the selection and focus state; the text
		// it sets is then replaced below.
		super.getListCellRendererComponent(list, value, index, isSelected,
				cellHasFocus);

		String prefix = "";
		if (numbered) {
			// Indexes 0 to 8 show as 1 to 9 and get a leading zero; index 4 gives "05" and index 9
			// gives "10". From index 99 the number has three digits.
			if (index <= 8) {
				prefix = "0" + (index + 1) + decode("");
			} else {
				prefix = "" + (index + 1) + decode("");
			}
		}
		setText(prefix + FileDependency.removeCheckSum(value.toString()));
		// The same component instance is returned for every cell.
		return this;
	}

	/**
	 * Reverses the XOR masking of a string constant.
	 */
	private static String decode(final String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 15;
				break;
			case 1:
				key = 87;
				break;
			case 2:
				key = 123;
				break;
			case 3:
				key = 57;
				break;
			default:
				key = 116;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
