/*
 * Copies a ProgressDialog's current value and message into its progress bar and message label each
 * time this listener fires.
 */
package com.galnotec.gui.misc;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ValueUpdateListener implements ActionListener {
	final ProgressDialog owner;
	
	ValueUpdateListener(ProgressDialog owner){
		this.owner = owner;
	}
	
	public void actionPerformed(ActionEvent e) {
		owner.progressBar.setValue(owner.value);
		System.out.println(owner.value);
		
		// update the message
		owner.label_message.setText(owner.message);
	}
}
