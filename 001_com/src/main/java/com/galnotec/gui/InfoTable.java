/*
 * Table in the wire selection dialog whose tooltip depends on the model column under the pointer.
 * Columns 0, 2, 3 and 6 choose their text by the detailed flag, column 1 has fixed text, and
 * columns 4 and 5 choose by the Boolean held in the hovered cell.
 */
package com.galnotec.gui;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

final class InfoTable extends JTable {
	final boolean detailed;
	final WireSelectionDialog owner;

	InfoTable(WireSelectionDialog owner, boolean detailed) {
		super();
		this.owner = owner;
		this.detailed = detailed;
	}

	@Override
	public String getToolTipText(MouseEvent e) {
		String tip = null;
		Point p = e.getPoint();
		int rowIndex = rowAtPoint(p);
		// Converting to the model index keeps each tooltip tied to its data column after the user
		// drags columns into a new order.
		int colIndex = convertColumnIndexToModel(columnAtPoint(p));

		switch (colIndex) {
		case 0:
			if (detailed)
				tip = Messages.getString(decode("")); //$NON-NLS-1$
			else
				tip = Messages.getString(decode("")); //$NON-NLS-1$
			break;
		case 1:
			tip = Messages.getString(decode("")); //$NON-NLS-1$
			break;
		case 2:
			if (detailed)
				tip = Messages.getString(decode("")); //$NON-NLS-1$
			else
				tip = Messages.getString(decode("")); //$NON-NLS-1$
			break;
		case 3:
			if (detailed)
				tip = Messages.getString(decode("")); //$NON-NLS-1$
			else
				tip = Messages.getString(decode("")); //$NON-NLS-1$
			break;
		case 4:
			// The model is read with the view row index. Any value other than Boolean.TRUE,
			// including null, gets the second text.
			Boolean bool = (Boolean) getModel().getValueAt(rowIndex, 4);
			if (Boolean.TRUE.equals(bool))
				tip = Messages.getString(decode("")); //$NON-NLS-1$
			else
				tip = Messages.getString(decode("")); //$NON-NLS-1$
			break;
		case 5:
			bool = (Boolean) getModel().getValueAt(rowIndex, 5);
			if (Boolean.TRUE.equals(bool))
				tip = Messages.getString(decode("")); //$NON-NLS-1$
			else
				tip = Messages.getString(decode("")); //$NON-NLS-1$
			break;
		case 6:
			if (detailed)
				tip = Messages.getString(decode("")); //$NON-NLS-1$
			else
				tip = Messages.getString(decode("")); //$NON-NLS-1$
			break;
		// Other columns, and a pointer outside every column (index -1), leave tip null, so no
		// tooltip is shown.
		default:
		}
		return tip;
	}
	/**
	 * XORs each character with a key that repeats every five positions, so applying it twice gives
	 * back the input.
	 */
	private static String decode(final String in) {
		final char[] out = in.toCharArray();
		for(int i = 0, n = out.length; i < n; i++) {
			char c = out[i];
			final int j = i % 5;
			final char cipher;
			if(j == 0) cipher = 78;
			else if(j == 1) cipher = 13;
			else if(j == 2) cipher = 54;
			else if(j == 3) cipher = 127;
			else cipher = 36;
			c ^= cipher;
			out[i] = c;
		}
		return new String(out);
	}
}
