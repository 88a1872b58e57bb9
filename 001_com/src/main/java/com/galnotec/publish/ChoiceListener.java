/*
 * Stops a combo box from settling on a disabled ChoiceItem by restoring the last accepted
 * selection; an accepted choice makes the owner show the panel for its selected mode.
 */
package com.galnotec.publish;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

class ChoiceListener implements ActionListener {
	private JComboBox combo;
	private Object lastSelection;
	final PublishDialog owner;
	
	ChoiceListener(PublishDialog owner, JComboBox combo) {
		this.owner = owner;
		this.combo = combo;
		lastSelection = combo.getSelectedItem();
	}

	public void actionPerformed(ActionEvent evt) {
		Object item = combo.getSelectedItem();
		if (!((ChoiceItem) item).isEnabled()) {
			// Reject the selection
			combo.setSelectedItem(lastSelection);
		} else {
			// Accept the selection
			lastSelection = item;
			owner.showModePanel(owner.getSelectedMode());
		}

	}

}
