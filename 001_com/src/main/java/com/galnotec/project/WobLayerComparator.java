package com.galnotec.project;

import java.util.Comparator;

/**
 * Orders WOB models by the layer of their operator area.
 */
final class WobLayerComparator implements Comparator {
	final WobModel model;

	WobLayerComparator(final WobModel model) {
		this.model = model;
	}

	public int compare(final Object o1, final Object o2) {
		return ((WobModel) o1).getOperatorAreaModel().getLayer()
				- ((WobModel) o2).getOperatorAreaModel().getLayer();
	}
}
