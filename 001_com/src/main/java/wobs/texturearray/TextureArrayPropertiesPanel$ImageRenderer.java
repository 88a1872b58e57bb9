/*
 * Draws cells that hold a CustomIcon as a left-aligned label showing the scaled image and a short
 * file name. Each cell is framed by 5-pixel side borders in the table's selection or background
 * color.
 */
package wobs.texturearray;

import com.galnotec.project.FileDependency;

import java.awt.Color;
import java.awt.Component;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

class TextureArrayPropertiesPanel$ImageRenderer extends JLabel implements TableCellRenderer {
    Border unselectedBorder = null;
    Border selectedBorder = null;
    final TextureArrayPropertiesPanel panel;

    public TextureArrayPropertiesPanel$ImageRenderer(TextureArrayPropertiesPanel panel) {
        super();
        this.panel = panel;
        setOpaque(true);
        setBackground(Color.white);
    }

    public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int column) {
        if (isSelected) {
            // Each border is built once, from the table colors at its first use, and is then
            // reused for every later cell.
            if (selectedBorder == null) {
                selectedBorder = BorderFactory.createMatteBorder(0,5,0,5,
                        table.getSelectionBackground());
            }
            setBorder(selectedBorder);
        } else {
            if (unselectedBorder == null) {
                unselectedBorder = BorderFactory.createMatteBorder(0,5,0,5,
                        table.getBackground());
            }
            setBorder(unselectedBorder);
        }
        // The cell value must be a CustomIcon; any other object throws ClassCastException here.
        TextureArrayPropertiesPanel$CustomIcon auxIcon = (TextureArrayPropertiesPanel$CustomIcon)value;
        
        // ImageIcon's toString returns its description, which the file-name constructor sets to
        // the path. For example, dir/tex.png is cut to tex.png before FileDependency strips the
        // checksum from it.
        String filename = auxIcon.toString();
        filename = filename.substring(filename.lastIndexOf(File.separator)+1);
        filename = FileDependency.removeCheckSum(filename);
        setText(filename);
        setIcon(auxIcon);
        setHorizontalAlignment(JLabel.LEFT);
        return this;
    }
}
