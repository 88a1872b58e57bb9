package com.galnotec.project;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractListModel;

/**
 * ListModel which, if requested, keeps its elements sorted alphabetically by
 * the result of their toString() method without check sums. Thus it can be
 * used in lists or combo boxes.
 */
class SortedListModel extends AbstractListModel {
	/**
	 * Holds all elements of the List model.
	 */
	private Vector items;

	/**
	 * Defines wheter the list model is sorted or not.
	 */
	private boolean sorted;

	final ItemOrderDialog owner;

	/**
	 * sorts the list by using a comparator
	 */
	public void sortItems() {
		if (sorted) {
			FileNameComparator comparator = new FileNameComparator(this);
			Collections.sort(items, comparator);
			fireContentsChanged(this, 0, items.size() - 1);
		}
	}

	/**
	 * gets the items of the list
	 * 
	 * @return items
	 */
	public Vector getItems() {
		return items;
	}

	/**
	 * Constructor. Creates a new list model and adds the objects from the given
	 * Vector to the internal list.
	 * 
	 * @param list
	 */
	public SortedListModel(final ItemOrderDialog owner, Vector list,
			boolean sort) {
		super();
		this.owner = owner;
		this.sorted = sort;
		items = new Vector();
		Enumeration enumerator = list.elements();
		while (enumerator.hasMoreElements()) {
			items.addElement(enumerator.nextElement());
		}
		sortItems();
	}

	/**
	 * Returns the element at the specified position in the list.
	 * 
	 * @param index
	 */
	public Object getElementAt(int index) {
		return items.elementAt(index);
	}

	/**
	 * Removes the element at the specified position in the Vector dependent on
	 * the specified index.
	 * 
	 * @param index
	 *            the index of the element to be removed.
	 */
	public void removeItemAt(final int index) {
		items.removeElementAt(index);
		fireIntervalRemoved(this, index, index);
	}

	/**
	 * Inserts an object at the specified position in the list. The index must
	 * be a valid position in the list, otherwise an exeption will be thrown.
	 * 
	 * @param index
	 *            index where the element should be inserted
	 * @param object
	 *            object to be inserted
	 */
	public void insertItem(final int index, Object object) {
		items.add(index, object);
		sortItems();
		fireIntervalAdded(this, index, index);
	}

	/**
	 * Adds an object to the end of the List.
	 * 
	 * @param item
	 *            Object to be added.
	 */
	public void addItem(Object item) {
		items.addElement(item);
		sortItems();
		fireIntervalAdded(this, items.size() - 1, items.size() - 1);
	}

	/**
	 * Returns the size of the list.
	 * 
	 * @return A count of the elements in the list or 0, if the list is empty.
	 */
	public int getSize() {
		return items.size();
	}

	/**
	 * Searches for an object in the list and removes that object from the list,
	 * if possible.
	 * 
	 * @param item
	 *            Object to be searched.
	 */
	public void removeItem(Object item) {
		int pos = items.indexOf(item);
		items.removeElement(item);
		fireIntervalRemoved(this, pos, pos);
	}

	/**
	 * Searches for an object in the list and returns the index of the object.
	 * 
	 * @param item
	 *            Object to be searched.
	 * @return Index of the object, if the object was found, -1 on the other
	 *         hand.
	 */
	public int indexOfItem(Object item) {
		return items.indexOf(item);
	}

	/**
	 * Returns the item which is on the specified position in the list.
	 * 
	 * @param pos
	 *            Position of the searched item.
	 * @return Element on the specified position.
	 */
	public Object getItemAt(int pos) {
		return items.elementAt(pos);
	}
}
