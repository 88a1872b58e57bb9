/*
 * Event-thread task that moves the watcher's vertical scroll bar to its maximum, showing the
 * newest console text.
 */
package com.galnotec.gui;

final class ScrollToEndTask
    implements Runnable
{
    final AutoScrollWatcher watcher;

    ScrollToEndTask(AutoScrollWatcher autoscrollwatcher)
    {
        this.watcher = autoscrollwatcher;
    }

    public void run()
    {
        watcher.pane.getVerticalScrollBar().setValue(watcher.pane.getVerticalScrollBar().getMaximum());
    }
}
