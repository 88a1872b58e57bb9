/*
 * Runnable that sets the shared WF.statusLabel to the given text when it runs.
 */
package com.galnotec.gui;

final class StatusTextUpdater implements Runnable {
    final String text;

    StatusTextUpdater(String text) {
        this.text = text;
    }

    public void run() {
        WF.statusLabel.setText(text);
    }
}
