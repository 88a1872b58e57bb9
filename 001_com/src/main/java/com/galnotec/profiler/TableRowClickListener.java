package com.galnotec.profiler;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A double click on a row of the profile report, or a click on its icon,
 * selects that row's wob in the editor.
 */
final class TableRowClickListener extends MouseAdapter {
	final ProfileReportDialog dialog;

	TableRowClickListener(ProfileReportDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		int row = dialog.table.rowAtPoint(e.getPoint());
		int col = dialog.table.columnAtPoint(e.getPoint());
		if (row < 0 || (e.getClickCount() < 2 && col != 5))
			return;
		ModelCountEntry entry = dialog.tableModel.getEntry(dialog.table.convertRowIndexToModel(row));
		if (entry.getModel() != null)
			entry.getModel().setSingleSelection();
	}
}
