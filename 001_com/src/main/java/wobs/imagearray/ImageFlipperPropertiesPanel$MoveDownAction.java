/*
 * Toolbar action that moves the selected row one place down by calling the panel's moveDown;
 * updateButtons sets whether it is enabled.
 */
package wobs.imagearray;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

final class ImageFlipperPropertiesPanel$MoveDownAction extends AbstractAction {

	final ImageFlipperPropertiesPanel panel;
	
	ImageFlipperPropertiesPanel$MoveDownAction(ImageFlipperPropertiesPanel panel, String name, Icon icon) {
			super(name, icon);
			this.panel = panel;
	}
	
	public void actionPerformed(ActionEvent e) {
		panel.moveDown();
	}
}
