/*
 * Replaces the image in a table row on a double click: it asks the panel for one file, registers
 * it through the panel's properties, and writes the new name and icon into the same row of
 * filePaths and icons.
 */
package wobs.imagearray;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

final class ImageFlipperPropertiesPanel$ImageTable$DoubleClickListener extends MouseAdapter {

	final ImageFlipperPropertiesPanel$ImageTable table;
	final ImageFlipperPropertiesPanel panel;
	
	ImageFlipperPropertiesPanel$ImageTable$DoubleClickListener(ImageFlipperPropertiesPanel$ImageTable table, ImageFlipperPropertiesPanel panel) {
		super();
		this.table = table;
		this.panel = panel;
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		// If the mouse is double clicked, we will choose replace the
		// files.
		if (e.getClickCount() >= 2) {
			int row = table.rowAtPoint(e.getPoint());

			// rowAtPoint gives -1 when the click falls outside every row.
			if (row != -1) {
				File file = table.panel.chooseFile();
				//
				// If the file has been choosen
				//
				if (file != null) {
					// The returned file, not the chosen one, supplies both the stored name and the
					// icon path.
					file = table.panel.properties.addPlayerResource(file, "0", true, 1);
					
					table.panel.filePaths.setElementAt(file.getName(), row);
					table.panel.icons.setElementAt(new ImageFlipperPropertiesPanel$CustomIcon(table.panel, file.getPath()), row);
					table.model.fireTableDataChanged();
				}
			}
		}
	}
}
