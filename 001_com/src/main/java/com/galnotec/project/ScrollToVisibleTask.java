/*
 * Deferred task that asks the listener's view to scroll its full bounds, taken from its own
 * origin, into the visible area.
 */
package com.galnotec.project;

import java.awt.Rectangle;

final class ScrollToVisibleTask implements Runnable {
    final TargetAreaMouseListener listener;

    ScrollToVisibleTask(TargetAreaMouseListener listener) {
        this.listener = listener;
    }

    public void run() {
        listener.view.scrollRectToVisible(new Rectangle(0, 0, listener.view.getSize().width, listener.view.getSize().height));
    }
}
