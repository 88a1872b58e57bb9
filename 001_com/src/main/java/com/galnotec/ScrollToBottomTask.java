package com.galnotec;

/**
 * Scrolls the scrollpane to the bottom after new content has been added.
 */
final class ScrollToBottomTask implements Runnable {
	final BreakpointPanel panel;

	ScrollToBottomTask(BreakpointPanel v) {
		panel = v;
	}

	/**
	 * Scroll to the bottom.
	 */
	public void run() {
			//scroll to bottom
			panel.scrollPane.getVerticalScrollBar().setValue(panel.scrollPane
					.getVerticalScrollBar().getMaximum());
	}
}
