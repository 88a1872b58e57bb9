/*
 * Opens the wire for the newly selected table row in the filter panel.
 */
package com.galnotec.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class GraphRowSelectionListener implements ListSelectionListener {
  final PropertiesDialog2 owner;
  final WireFilterPanel graph;

  GraphRowSelectionListener(WireFilterPanel graph, PropertiesDialog2 owner) {
    this.graph=graph;
		this.owner = owner;
	}

	public void valueChanged(ListSelectionEvent e) {
		int index = graph.wireTable.getSelectedRow();
    // A row index of -1 means nothing is selected, for example after the selection is cleared, so
    // nothing is opened.
    if (index!=-1){
      graph.selectWire(index);
    }
	}
}
