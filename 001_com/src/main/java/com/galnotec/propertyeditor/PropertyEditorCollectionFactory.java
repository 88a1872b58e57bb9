/*
 * Creates PropertyEditorCollection objects and is called back by destroy when one is discarded.
 */
package com.galnotec.propertyeditor;

/**
 * PropertyEditorCollectionFactory creates and destroys
 * PropertyEditorCollection objects.
 */
public interface PropertyEditorCollectionFactory {
	
	public PropertyEditorCollection createPropertyEditorCollection();
	
	public void destroyPropertyEditorCollection(PropertyEditorCollection pec);
	
}
