/*
 * Wraps a ready-made component as an entry in an editor list, shown under the given name.
 */
package com.galnotec.propertyeditor;

import javax.swing.JComponent;

public class ComponentPropertyEditor extends WfPropertyEditor {
    private JComponent component;

    public ComponentPropertyEditor(String name, JComponent comp) {
        // The id is empty, and setValue ignores any value routed to this editor.
        super("", name);
        this.component = comp;
    }

    public JComponent getEditor() {
        return component;
    }

    public void setValue(Object obj) {
        // component can't change its value
    }

}
