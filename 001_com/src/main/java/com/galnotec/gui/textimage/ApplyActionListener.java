/*
 * Listens for an action event and, on every one it gets, calls openFile on the TextImageDialog it
 * was built with.
 */
package com.galnotec.gui.textimage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ApplyActionListener implements ActionListener {
  
  final TextImageDialog editor;
  
  ApplyActionListener(TextImageDialog editor) {
    this.editor = editor;
  }
  
  public void actionPerformed(ActionEvent e) {
    editor.openFile();
  }
  
}
