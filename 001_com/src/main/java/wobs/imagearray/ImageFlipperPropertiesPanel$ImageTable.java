/*
 * A table over the panel's model that keeps the model for change notifications and attaches the
 * double-click listener that replaces a row's image.
 */
package wobs.imagearray;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

class ImageFlipperPropertiesPanel$ImageTable extends JTable {

		AbstractTableModel model;

		final ImageFlipperPropertiesPanel panel;
		
		public ImageFlipperPropertiesPanel$ImageTable(ImageFlipperPropertiesPanel panel, AbstractTableModel model) {
			super(model);
			this.panel = panel;
			this.model = model;
			this.addMouseListener(new ImageFlipperPropertiesPanel$ImageTable$DoubleClickListener(this, panel));
		}
}
