package com.galnotec.profiler;

import com.galnotec.project.WobModel;

/**
 * One row of a profile report: a wob and how often the profiler counted it.
 * Entries sort by count, highest first.
 */
class ModelCountEntry implements Comparable {

	private final WobModel model;

	private final int count;

	ModelCountEntry(WobModel model, int count) {
		this.model = model;
		this.count = count;
	}

	public WobModel getModel() {
		return model;
	}

	public int getCount() {
		return count;
	}

	public int compareTo(Object o) {
		return ((ModelCountEntry) o).count - count;
	}
}
