package com.galnotec.gui.textimage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Calls openFile on its TextImageDialog for every action event, exactly as ApplyActionListener
 * does.
 */
final class ResetActionListener implements ActionListener {
  
  final TextImageDialog editor;

  ResetActionListener(TextImageDialog editor) {
    this.editor = editor;
  }
  
  public void actionPerformed(ActionEvent e) {
    editor.openFile();
  }
  
}
