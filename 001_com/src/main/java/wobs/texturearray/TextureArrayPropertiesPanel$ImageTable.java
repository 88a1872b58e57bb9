package wobs.texturearray;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

class TextureArrayPropertiesPanel$ImageTable extends JTable {
    AbstractTableModel model;
    final TextureArrayPropertiesPanel panel;
    public TextureArrayPropertiesPanel$ImageTable(TextureArrayPropertiesPanel panel, AbstractTableModel model) {
        super(model);
        this.panel = panel;
        this.model=model;
        addMouseListener(new TextureArrayPropertiesPanel$ImageTable$1(this,panel));
    }
}
