/*
 * Marks a publish dialog as cancelled and disposes it when its window is closed.
 */
package com.galnotec.publish;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class PublishWindowCloseListener extends WindowAdapter {
  final PublishDialog window;

  PublishWindowCloseListener(PublishDialog window) {
    super();
    this.window = window;
  }

  public void windowClosing(WindowEvent e) {
    // Set before dispose, so the flag already reads true once the window is gone.
    window.cancelled = true;
    window.dispose();
  }
}
