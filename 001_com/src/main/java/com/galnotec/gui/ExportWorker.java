package com.galnotec.gui;

import com.galnotec.SelectionManager;

/**
 * Pastes the clipboard at the point where the canvas popup menu was opened.
 */
final class ExportWorker extends Thread {
  final PasteActionListener owner;

  ExportWorker(PasteActionListener owner) {
    super();
    this.owner = owner;
  }

  public void run() {
    SelectionManager.pasteAt(owner.sourceEvent.getX(), owner.sourceEvent.getY(), owner.owner.canvas);
  }
}
