package wobs.texturearray;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

class TextureArrayPropertiesPanel$ImageTable extends JTable {
    AbstractTableModel model;
    final TextureArrayPropertiesPanel panel;
    public TextureArrayPropertiesPanel$ImageTable(TextureArrayPropertiesPanel panel, AbstractTableModel model) {
        this.panel = panel;
        super(model);
        this.model=model;
        addMouseListener(new TextureArrayPropertiesPanel$ImageTable$1(this,panel));
    }
}
