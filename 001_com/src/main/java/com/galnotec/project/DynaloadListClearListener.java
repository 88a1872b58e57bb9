/*
 * Clears the whole selection of the item order dialog's target list whenever the mouse is pressed
 * on the component it listens to.
 */
package com.galnotec.project;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class DynaloadListClearListener extends MouseAdapter {
	final WobResourceManager wrm;
	final ItemOrderDialog dialog;

	DynaloadListClearListener(ItemOrderDialog orderDialog, WobResourceManager manager) {
		this.dialog = orderDialog;
		this.wrm = manager;
		
	}

	@Override
	public void mousePressed(MouseEvent me){
    	// The range runs from index 0 to the highest selected index, so every selected row is
    	// deselected.
    	dialog.targetList.removeSelectionInterval(0, dialog.targetList.getMaxSelectionIndex());

	}
}
