package com.galnotec.gui.misc;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.SwingUtilities;

/**
 * Special focus listener for numeric fields.
 */
final class NumberFieldFocusAdapter extends FocusAdapter {
	final NumberTextField field;
	NumberFieldFocusAdapter(NumberTextField field){
		this.field = field;
	}

	// select all text when entering field
	@Override
	public void focusGained(FocusEvent e) {
		SwingUtilities.invokeLater(new FocusSelectAllTask(this));
	}

	// unselect text when done
	@Override
	public void focusLost(FocusEvent e) {
		field.setSelectionStart(0);
		field.setSelectionEnd(0);
		field.repaint();
	}
}
