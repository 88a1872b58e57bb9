/*
 * Renders the cells of the connection dialog's port table. A Port value is shown by its argument
 * name and any other value is shown as it is. Colours are then set from the selection state. An
 * unselected port that the dialog reports as COMPATIBLE gets an underlined font when a preference
 * feature mode is on. Rows that the table's RowEnablingSelectionModel reports as disabled are
 * drawn light gray. The table must use a RowEnablingSelectionModel, because it is cast for every
 * real row.
 */
package com.galnotec.gui;

import com.galnotec.gui.treetable.RowEnablingSelectionModel;
import com.galnotec.project.Port;
import com.galnotec.project.Preferences;

import java.awt.Color;
import java.awt.Component;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The port cell renderer used in the connect dialog
 */
public class PortCellRenderer extends DefaultTableCellRenderer {
	
	/**
	 * The dialog asked for the compatibility of each unselected Port cell.
	 */
	final ConnectionDialog panel;
	
	public PortCellRenderer(final ConnectionDialog panel2) {
		super();
		panel=panel2;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	public Component getTableCellRendererComponent(
		final JTable table,
		final Object value,
		final boolean isSelected,
		final boolean hasFocus,
		final int row,
		final int col) {
		
		// Lets the superclass set the text and its default look first; its result is this
		// renderer, which the steps below change further.
		super.getTableCellRendererComponent(
			table,
			(value instanceof Port) ? ((Port) value).getArgName() : value,
			isSelected,
			hasFocus,
			row,
			col);
		
		// A row of -1 is no table row, so the cell keeps only its text and no selection-model
		// state is read.
		if ((row == -1))
			return this;

		final RowEnablingSelectionModel selectionModel = 
			(RowEnablingSelectionModel) table.getSelectionModel();        
		// Both colours are set on every call because one renderer component paints every cell, so
		// values left from a previous cell would otherwise carry over.
		if (isSelected) {  // If cell is selected
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		}else {  // If cell is not selected
			setBackground(table.getBackground());
			setForeground(table.getForeground());         
			if(value instanceof Port){
				final Port port = (Port) value;
				if(this.panel.getPortCompatibility(port) == Port.COMPATIBLE){
					// The underline is derived from the font already on the label, so it adds to
					// whatever font is current.
					if(Preferences.isFeatureModeEnabled(decodeString(""))){ //$NON-NLS-1$
						final JLabel label = this;
						final Map attributes = new HashMap();
						attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
						label.setFont(label.getFont().deriveFont(attributes));
					}
				}
			}
		}
		// Check if the cell is enabled       
		if (!selectionModel.isRowEnabled(row)) {  // If disabled
			// This runs after the selection colours, so a disabled row is gray even when it is
			// selected.
			setForeground(Color.LIGHT_GRAY);
		}
		return this;
	}
	
	/**
	 * XORs each character with one of five key values, chosen by its index mod 5; for example,
	 * index 7 uses the case 2 key. The result has the same length as the input.
	 */
	private static String decodeString(String txt) {
		char[] ret = txt.toCharArray();
		for (int i=0,j=ret.length;i<j;i++) {
			char c = ret[i];
			char cWith;
			switch (i%5) {
			case 0:cWith = 0x3f;break;
			case 1:cWith = 0x7b;break;
			case 2:cWith = 0x38;break;
			case 3:cWith = 0x27;break;
			default:cWith = 0x14;
			}
	
			ret[i] = (char) (c ^ cWith);
		}
		return new String(ret);
	}
}
