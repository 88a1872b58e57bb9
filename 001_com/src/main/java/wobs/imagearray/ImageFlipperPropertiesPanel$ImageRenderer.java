/*
 * Draws the icon cell of the image table with one reused label: it shows the row's CustomIcon with
 * the file name beside it, and edges the cell with a 5-pixel border on each side, coloured for a
 * selected or an unselected row.
 */
package wobs.imagearray;

import com.galnotec.project.FileDependency;

import java.awt.Color;
import java.awt.Component;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

class ImageFlipperPropertiesPanel$ImageRenderer extends JLabel implements TableCellRenderer {

	Border normalBorder = null;
	Border selectedBorder = null;

	final ImageFlipperPropertiesPanel panel;
	
	public ImageFlipperPropertiesPanel$ImageRenderer(ImageFlipperPropertiesPanel panel) {
		super();
		this.panel = panel;
		setOpaque(true);
		setBackground(Color.white);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		// Each border is built once from the table's colours on first use and then reused for
		// every later cell.
		if (isSelected) {
			if (selectedBorder == null) {
				selectedBorder = BorderFactory.createMatteBorder(0, 5, 0, 5, table.getSelectionBackground());
			}
			this.setBorder(selectedBorder);
		} else {
			if (normalBorder == null) {
				normalBorder = BorderFactory.createMatteBorder(0, 5, 0, 5, table.getBackground());
			}
			this.setBorder(normalBorder);
		}

		// Set the icon and text.
		ImageFlipperPropertiesPanel$CustomIcon icon = (ImageFlipperPropertiesPanel$CustomIcon) value;
		String res = icon.toString();
		// An ImageIcon built from a file name gives that name from toString, so this keeps only
		// the text after the last separator, such as pic.png from a full path.
		res = res.substring(res.lastIndexOf(File.separator) + 1);
		setText(FileDependency.removeCheckSum(res));
		setIcon(icon);
		setHorizontalAlignment(LEFT);

		return this;
	}
}
