/*
 * Runs the dialog's changeAction when the size combo fires, unless the ready flag is false, in
 * which case it only sets ready back to true.
 */
package com.galnotec.gui.textimage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FontSizeChangeListener implements ActionListener {
  
  final TextImageDialog editor;
  
  FontSizeChangeListener(TextImageDialog editor) {
    this.editor = editor;
  }
  
  public void actionPerformed(ActionEvent e) {
    try {
      if (editor.ready) {
        editor.changeAction.actionPerformed(null);
      } else {
        editor.ready = true;
      }
    } catch (NumberFormatException ex) {
      ex.printStackTrace();
    }
  }
  
}
