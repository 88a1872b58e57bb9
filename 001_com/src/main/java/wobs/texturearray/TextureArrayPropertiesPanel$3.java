package wobs.texturearray;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class TextureArrayPropertiesPanel$3 implements ListSelectionListener {
    final TextureArrayPropertiesPanel panel;

    TextureArrayPropertiesPanel$3(TextureArrayPropertiesPanel panel) {
        this.panel = panel;
    }

    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }
        panel.updateButtons();
    }
}
