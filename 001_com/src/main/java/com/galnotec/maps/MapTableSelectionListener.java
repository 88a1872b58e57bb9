/*
 * Shows the options view for whichever map row is selected in the table. It rebuilds the panel's
 * bottom area on each selection change and clears it when nothing is selected.
 */
package com.galnotec.maps;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listens for map selection changes and updates the bottom panel
 */
final class MapTableSelectionListener implements ListSelectionListener {
	final JTable table;
	final MapSummaryPanel panel;

	MapTableSelectionListener(final MapSummaryPanel panel,final JTable table) {
		this.panel = panel;
		this.table = table;
	}

	public void valueChanged(ListSelectionEvent evt) {

		if (table.getSelectedRow() != (-1)) {
			// The selected view row is converted to a model index, so the right entry is still
			// picked when the table is sorted or filtered.
			int row = table.convertRowIndexToModel(table.getSelectedRow());
			panel.bottomPanel.removeAll();

			MapDataEntry map = panel.tableModel.getEntry(row);
			// A fresh options view is built on every selection rather than reused.
			panel.bottomPanel.add(decrypt(""), map.createView(panel));
			panel.revalidate();
		}
		else {
			panel.bottomPanel.removeAll();
		}
	}

	private static String decrypt(String cypher) {
		char[] chars = cypher.toCharArray();
		int len = chars.length;

		for(int i = 0; i < len; i++) {
			switch (i % 5) {
			case 0:
				chars[i] ^= 0x77;
				break;
			case 1:
				chars[i] ^= 0xd;
				break;
			case 2:
				chars[i] ^= 0x67;
				break;
			case 3:
				chars[i] ^= 0x53;
				break;
			case 4:
			default:
				chars[i] ^= 0x6f;
			break;
			}
		}

		return new String(chars);
	}
}
