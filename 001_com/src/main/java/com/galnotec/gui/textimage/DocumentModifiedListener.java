package com.galnotec.gui.textimage;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Sets the dialog's needsRefresh flag on every insert, removal or attribute change in the document
 * it listens to; nothing in this class clears the flag.
 */
public class DocumentModifiedListener implements DocumentListener {
  
  final TextImageDialog editor;
  
  protected DocumentModifiedListener(TextImageDialog editor) {
    this.editor = editor;
  }
  
  public void insertUpdate(DocumentEvent e) {
    editor.needsRefresh = true;
  }
  
  public void removeUpdate(DocumentEvent e) {
    editor.needsRefresh = true;
  }
  
  public void changedUpdate(DocumentEvent e) {
    editor.needsRefresh = true;
  }

}
