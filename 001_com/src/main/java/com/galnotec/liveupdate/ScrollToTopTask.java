/*
 * Scrolls the update description's viewport back to its origin and puts the caret at the start.
 * UpdateSelectionListener queues it with invokeLater, so it runs after new text is set.
 */
package com.galnotec.liveupdate;

import java.awt.Rectangle;

final class ScrollToTopTask implements Runnable
{
    final UpdateSelectionListener selectionListener;

    ScrollToTopTask(UpdateSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void run() {
        selectionListener.scrollPane.getViewport().scrollRectToVisible(new Rectangle(0, 0, 0, 0));
        selectionListener.textArea.setCaretPosition(0);
    }
}
