/*
 * Reacts to the enable check box in a map's options view: it updates the entry, switches tabs, and
 * shows or hides the secondary tab, then refreshes the tabs, the summary totals and the view.
 */
package com.galnotec.maps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Apply changes to toggle button.
 */
final class MapViewActionListener implements ActionListener {
	final MapDataEntry map;
	final MapSummaryPanel panel;
	final MapOptionsPanel view;

	MapViewActionListener(MapOptionsPanel view, MapDataEntry map,MapSummaryPanel panel ) {
		this.view = view;
		this.map = map;
		this.panel = panel;
	}
 
	/**
	 * The entry's enabled state is set first, with the view as the target for any background
	 * processing, so the refreshes that follow see the new state.
	 */
	public void actionPerformed(ActionEvent actionEvent) {

		// Set the field
		map.setEnabled(view.enableCheckBox.isSelected(),view);
		// also set the tab to enable/disable

		if (view.enableCheckBox.isSelected()) {
			view.tabbedPane.setSelectedIndex(1);
		} else {
			view.tabbedPane.setSelectedIndex(0);
		}
		view.secondaryTab.setVisible(view.enableCheckBox.isSelected());
		view.secondaryTab.refresh();
		view.primaryTab.refresh();
		// update grand totals
		panel.refreshTotals();
		view.refresh();
		view.revalidate();
	}
}
