/*
 * Clears the whole selection of the item order dialog's source list whenever the mouse is pressed
 * on the component it listens to.
 */
package com.galnotec.project;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class PreloadListClearListener extends MouseAdapter {
	final WobResourceManager wrm;
	final ItemOrderDialog dialog;

	PreloadListClearListener(ItemOrderDialog orderDialog, WobResourceManager manager) {
		this.dialog = orderDialog;
		this.wrm = manager;
		
	}

	@Override
	public void mousePressed(MouseEvent me){
    	// Deselects every row from index 0 up to the highest selected index of the source list.
    	dialog.sourceList.removeSelectionInterval(0, dialog.sourceList.getMaxSelectionIndex());

	}
}
