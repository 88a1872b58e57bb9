package com.galnotec.project;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Changes the comment of the model when it is changed in the property editor.
 */
final class WobCommentListener implements PropertyChangeListener {
	final WobPropertyEditorFactory parent;

	WobCommentListener(final WobPropertyEditorFactory parent) {
		this.parent = parent;
	}

	public void propertyChange(final PropertyChangeEvent propertyChangeEvent) {
		parent.model.setComment((String) propertyChangeEvent.getNewValue());
	}
}
