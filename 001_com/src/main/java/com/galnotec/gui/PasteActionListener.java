/*
 * Runs the paste started from the canvas popup menu. It keeps the mouse event that opened the menu
 * so that event stays reachable later.
 */
package com.galnotec.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

final class PasteActionListener implements ActionListener {
final MouseEvent sourceEvent;
  final CanvasMouseHandler owner;

  PasteActionListener(CanvasMouseHandler owner, MouseEvent evt) {
    this.owner=owner;
    sourceEvent=evt;
  }

  /**
   * The worker receives this listener, giving it access to sourceEvent and the owning handler.
   */
  public void actionPerformed(ActionEvent e) {
    ExportWorker worker = new ExportWorker(this);
    worker.start();
  }

}
