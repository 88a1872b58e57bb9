/*
 * Callbacks that SelectionManager needs to notify, delete and move items.
 */
package com.galnotec;

public interface Selectable {

	public void selectionChanged();

	public void singleSelectionChanged();

	public boolean deleteRequest();

	public void translate(int dx, int dy);
}
