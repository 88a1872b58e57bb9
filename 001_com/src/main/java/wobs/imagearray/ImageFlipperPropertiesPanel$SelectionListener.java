/*
 * Keeps the move and remove controls in step with the table selection, and ignores the events sent
 * while a selection is still being adjusted.
 */
package wobs.imagearray;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class ImageFlipperPropertiesPanel$SelectionListener implements ListSelectionListener {

	final ImageFlipperPropertiesPanel panel;
	
	ImageFlipperPropertiesPanel$SelectionListener(ImageFlipperPropertiesPanel panel) {
		this.panel = panel;
	}
	
	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) {
			return;
		}

		panel.updateButtons();
	}
}
