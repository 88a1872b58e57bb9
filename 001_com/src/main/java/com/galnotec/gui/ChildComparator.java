/*
 * Sorts WobModel children by the lower-cased text of one column: column 0 uses the child's name,
 * column 1 the name WobHandler gives for its id, and any other column its string representation.
 * When descend is set the comparison is negated, so "b" sorts before "a".
 */
package com.galnotec.gui;

import com.galnotec.WobHandler;
import com.galnotec.project.WobModel;

import java.util.Comparator;

/**
 * Orders the children of the wob list by one column: name, type or value.
 */
final class ChildComparator implements Comparator {
	final WobChildTableModel model;
	private final int column;
	private final boolean descend;

	ChildComparator(final WobChildTableModel model, final int column, final boolean descend) {
		this.model = model;
		this.column = column;
		this.descend = descend;
	}

	private static String getColumnText(final WobModel child, final int column) {
		if (column == 0) {
			return child.getName();
		} else if (column == 1) {
			return WobHandler.getName(child.getId());
		} else {
			return child.getStringRepresentation();
		}
	}

	public int compare(final Object o1, final Object o2) {
		final int result = getColumnText((WobModel) o1, column).toLowerCase()
				.compareTo(getColumnText((WobModel) o2, column).toLowerCase());
		return descend ? -result : result;
	}
}
