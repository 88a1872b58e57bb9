/*
 * Opens the find-panel result row the user selects, skipping cleared selections where the row
 * index is -1.
 */
package com.galnotec.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class ViewRowSelectionListener implements ListSelectionListener {
  final PropertiesDialog2 owner;
  final FindPanel view;

  ViewRowSelectionListener(FindPanel view, PropertiesDialog2 owner) {
    this.view=view;
		this.owner = owner;
	}

	public void valueChanged(ListSelectionEvent e) {
		int index = view.resultTable.getSelectedRow();
    if (index!=-1){
      view.openRow(index);
    }
	}
}
