/*
 * Runs the dialog's changeAction when the family combo fires; if the enabled flag is false, it
 * only sets the flag back to true and ignores that one event.
 */
package com.galnotec.gui.textimage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FontFamilyChangeListener implements ActionListener {
  
  final TextImageDialog editor;
  
  FontFamilyChangeListener(TextImageDialog textImageDialog) {
    this.editor = textImageDialog;
  }
  
  public void actionPerformed(ActionEvent e) {
    if (editor.enabled)
      editor.changeAction.actionPerformed(null);
    else
      editor.enabled = true;
  }
  
}
