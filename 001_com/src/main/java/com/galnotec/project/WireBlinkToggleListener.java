/*
 * Each action event flips the wire's blinkStateDescreet flag and sets a matching color: a true
 * flag gives color 4 and becomes false, so the following event gives color 0.
 */
package com.galnotec.project;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class WireBlinkToggleListener implements ActionListener{
	final WireModel wire;

	WireBlinkToggleListener(WireModel wire) {
		this.wire = wire;
	}

	// Alternates the wire between color 4 and color 0
	public void actionPerformed(ActionEvent e) {
	    if(this.wire.blinkStateDescreet){
	        this.wire.setColor(4);
	        this.wire.blinkStateDescreet = false;
	    }else{
	        this.wire.setColor(0);
	        this.wire.blinkStateDescreet = true;
	    }
	}
}
