/*
 * When the caret moves and leaves no selection, because dot equals mark, this listener queues a
 * FontComboSyncTask on the Swing event thread to update the font combos.
 */
package com.galnotec.gui.textimage;

import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

final class CaretUpdateListener implements CaretListener {
  
  final TextImageDialog editor;
  
  CaretUpdateListener(TextImageDialog editor) {
    this.editor = editor;
  }
  
  public void caretUpdate(CaretEvent e) {
    if (e.getDot() == e.getMark()) {
      SwingUtilities.invokeLater(new FontComboSyncTask(this));
    }
  }

}
