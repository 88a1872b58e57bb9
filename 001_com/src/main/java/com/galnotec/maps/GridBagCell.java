/*
 * Builds GridBagConstraints for Swing grid-bag layouts in one call that takes position, span,
 * weights, anchor, fill and four insets.
 */
package com.galnotec.maps;

import java.awt.GridBagConstraints;
import java.awt.Insets;

public final class GridBagCell extends GridBagConstraints {
	private static final long serialVersionUID = 1837155110577582356L;

	public static final GridBagConstraints createConstraints(final int theGridX,
			final int theGridY, final int theGridWidth,
			final int theGridHeight, final double theWeightX,
			final double theWeightY, final int theAnchor, final int theFill,
			final int theLeftInset, final int theRightInset,
			final int theTopInset, final int theBottomInset) {
		// Insets takes top, left, bottom, right, so the left, right, top, bottom arguments are
		// reordered here; internal padding is fixed at zero.
		return new GridBagConstraints(theGridX, theGridY, theGridWidth,
				theGridHeight, theWeightX, theWeightY, theAnchor, theFill,
				new Insets(theTopInset, theLeftInset, theBottomInset,
						theRightInset), 0, 0);
	}
}
