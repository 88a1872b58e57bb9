/*
 * Turns a click on a table header into a sort column and order, passing both to the table in a
 * single setSortState call.
 */
package com.galnotec.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// Sets the sort column and order when a column header is clicked.
final class ColumnHeaderClickListener extends MouseAdapter {

	final WobTable header;

	ColumnHeaderClickListener(WobTable header) {
		this.header = header;
	}

	@Override
	public void mouseClicked( MouseEvent event ) {
		int column = header.getColumnModel().getColumnIndexAtX( event.getX() );
		int order;
		if( column != header.sortColumn ) {
			order = 1;
		}
		else if( header.sortOrder != 0
				&& header.sortOrder != -1 ) {
			order = -1;
		}
		else {
			order = 1;
		}
		header.setSortState( column, order );
	}
}
