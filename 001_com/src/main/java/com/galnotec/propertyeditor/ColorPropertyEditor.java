/*
 * Edits a Color property through a ColorButton whose setColor is overridden to fire a property
 * change after the button updates.
 */
package com.galnotec.propertyeditor;

import com.galnotec.gui.misc.ColorButton;

import java.awt.Color;

import javax.swing.JComponent;

public class ColorPropertyEditor extends WfPropertyEditor {
    private ColorButton colorButton;

    public ColorPropertyEditor(String id, String name, Color c) {
        super(id, name);
        colorButton = new ColorButton(c) {
            public void setColor(Color c) {
                super.setColor(c);
                ColorPropertyEditor.this.firePropertyChange(c);
            }
        };

    }

    /**
     * Keeps the button's enabled state in step with the editor's.
     */
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        colorButton.setEnabled(b);
    }

    public JComponent getEditor() {
        return colorButton;
    }

    public void setValue(Object obj) {
        Color c = (Color)obj;
        // This goes through the overridden setColor, so a value set from outside also fires a
        // property change.
        colorButton.setColor(c);
    }

}
