package wobs.texturearray;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

final class TextureArrayPropertiesPanel$2 extends AbstractAction {
    final TextureArrayPropertiesPanel panel;

    TextureArrayPropertiesPanel$2(TextureArrayPropertiesPanel panel, String name, Icon icon) {
        super(name,icon);
        this.panel = panel;
    }

    public void actionPerformed (ActionEvent e) {
        panel.moveDown ();
    }
}
