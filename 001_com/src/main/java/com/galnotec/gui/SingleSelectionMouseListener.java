/*
 * A press makes the panel's model the only selection unless Alt or Control is held. A release
 * starts name editing when the model is singly selected and its data number is -1.
 */
package com.galnotec.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class SingleSelectionMouseListener extends MouseAdapter {

	final WobNameLabelPanel panel;

	SingleSelectionMouseListener(WobNameLabelPanel panel) {
		this.panel = panel;
	}

	@Override
	public void mouseReleased( MouseEvent event ) {
		// Edit the label text if the model is the only one selected.
		if( (panel.owner.getModel().getDataNo() == -1)
				&& panel.owner.getModel().isSingleSelected() ) {
			panel.startNameEdit();
		}
	}

	@Override
	public void mousePressed( MouseEvent event ) {
		if( !event.isAltDown() && !event.isControlDown() ) {
			panel.owner.getModel().setSingleSelection();
		}
	}
}
