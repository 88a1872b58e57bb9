package com.galnotec.project;

import java.util.Comparator;

/**
 * Compares items by their names without check sums.
 */
final class FileNameComparator implements Comparator {
	final SortedListModel owner;

	FileNameComparator(final SortedListModel owner) {
		this.owner = owner;
	}

	public int compare(final Object o1, final Object o2) {
		// extract filenames and strip away their check sums
		String name1 = FileDependency.removeCheckSum(o1.toString());
		String name2 = FileDependency.removeCheckSum(o2.toString());
		// compare alphabetically
		return name1.compareTo(name2);
	}

	@Override
	public boolean equals(final Object obj) {
		return false;
	}
}
