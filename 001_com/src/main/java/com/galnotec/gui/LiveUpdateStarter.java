/*
 * Runnable that asks the frame's update manager to check for updates, passing true;
 * MainFrameInitializer starts it on its own thread.
 */
package com.galnotec.gui;

final class LiveUpdateStarter implements Runnable {
    final MainFrameInitializer initializer;

    LiveUpdateStarter(MainFrameInitializer initializer) {
        this.initializer = initializer;
    }

    public void run() {
        initializer.frame.updateManager.checkForUpdates(true);
    }
}
