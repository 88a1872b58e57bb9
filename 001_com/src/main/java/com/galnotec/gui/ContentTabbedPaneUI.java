/*
 * Tabbed pane look that drops the content border on the top, left and right sides, keeping only a
 * bottom inset as deep as the default top inset.
 */
package com.galnotec.gui;

import java.awt.Insets;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

final class ContentTabbedPaneUI extends BasicTabbedPaneUI {
	final WobContentsPane contentPane;

	ContentTabbedPaneUI(WobContentsPane pane) {
		super();
		this.contentPane = pane;
	}

	@Override
	protected Insets getContentBorderInsets(int tabPlacement) {
		// Placement 0 is passed whatever tabPlacement is, so the inset taken does not depend on
		// where the tabs sit.
		Insets contentBorderInsets = super.getContentBorderInsets(0);
		return new Insets(0, 0, contentBorderInsets.top, 0);
	}
}
