/*
 * Stores the handler's choice through saveChoice as soon as the user asks to close the window,
 * before the close itself goes ahead.
 */
package com.galnotec.utils;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseListener extends WindowAdapter {

    final InfoDialog handler;
    final WFUtils utils;

    WindowCloseListener(InfoDialog handler, WFUtils utils) {
        super();
        this.handler = handler;
        this.utils = utils;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        handler.saveChoice();
    }

}
