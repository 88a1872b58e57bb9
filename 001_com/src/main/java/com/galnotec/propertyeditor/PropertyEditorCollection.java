/*
 * Holds a list of property editors. As a PropertyChangeListener, it passes each changed value to
 * every editor whose property id equals the event's property name. destroy hands the collection
 * back to the factory that created it.
 */
package com.galnotec.propertyeditor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Vector;

/**
 * It's a list of WfPropertyEditor
 */
public class PropertyEditorCollection implements PropertyChangeListener {
    /**
     * Raw Vector of WfPropertyEditor, kept in insertion order.
     */
    private Vector editors = new Vector();
    private PropertyEditorCollectionFactory factory;

    public PropertyEditorCollection(PropertyEditorCollectionFactory f) {
        factory = f;
    }

    public void destroy() {
        if (factory != null) {
            factory.destroyPropertyEditorCollection(this);
        }
    }

    /** Passes a changed property value to the editors of that property */
    public void propertyChange(PropertyChangeEvent pce) {
        Enumeration enu = editors.elements();
        while (enu.hasMoreElements()) {
            WfPropertyEditor editor = (WfPropertyEditor)enu.nextElement();
            // Several editors may share one id, and each of them receives the value.
            if (editor.getPropertyId().equals(pce.getPropertyName())) {
                editor.setValue(pce.getNewValue());
            }
        }
    }

    public void addPropertyEditor(WfPropertyEditor editor) {
        editors.add(editor);
    }

    public Vector getPropertyEditors() {
        // Returns the live internal Vector, not a copy.
        return editors;
    }
}
