/*
 * Table in which a double-click on a row replaces that row's image. It asks the panel for one file
 * and registers it through the panel's texture properties. It then writes the returned file's name
 * and a new icon into the panel's fileNames and icons vectors at the same index.
 */
package wobs.texturearray;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

class TextureArrayPropertiesPanel$ImageTable extends JTable {
    AbstractTableModel model;
    final TextureArrayPropertiesPanel panel;
    public TextureArrayPropertiesPanel$ImageTable(TextureArrayPropertiesPanel panel, AbstractTableModel model) {
        super(model);
        this.panel = panel;
        this.model=model;
        addMouseListener(new DoubleClickListener(this,panel));
    }

    private static final class DoubleClickListener extends MouseAdapter {
        final TextureArrayPropertiesPanel panel;
        final TextureArrayPropertiesPanel$ImageTable table;

        DoubleClickListener(TextureArrayPropertiesPanel$ImageTable table, TextureArrayPropertiesPanel panel) {
            super();
            this.table = table;
            this.panel = panel;
        }

        public void mouseClicked(MouseEvent e){
            if(e.getClickCount()>= 2){
                int row = table.rowAtPoint(e.getPoint());
                // A click below the last row gives -1 and is ignored; a cancelled chooser returns
                // null and also leaves the row unchanged.
                if(row!=-1) {
                    File file = table.panel.chooseFile();
                    if (file != null) {
                        File auxFile = table.panel.textureProperties.addPlayerResource(file,"0",true,1);
                        table.panel.fileNames.setElementAt(auxFile.getName(),row);
                        table.panel.icons.setElementAt(new TextureArrayPropertiesPanel$CustomIcon(table.panel,auxFile.getPath()),row);
                        // The vectors were changed outside the model, so this event is what makes
                        // the table redraw the new name and icon.
                        table.model.fireTableDataChanged();
                    }
                }
            }
        }
    }
}
