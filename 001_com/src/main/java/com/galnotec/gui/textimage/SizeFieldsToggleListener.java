package com.galnotec.gui.textimage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Enables the width and height labels and fields of an ImageSizeDialog only while its custom size
 * option is selected. It reads the radio state again on every click, so the same instance works
 * for both buttons.
 */
final class SizeFieldsToggleListener implements ActionListener {
  
  final TextImageDialog editor;
  
  final ImageSizeDialog dialog;
  
  SizeFieldsToggleListener(ImageSizeDialog dialog, TextImageDialog editor) {
    this.dialog = dialog;
    this.editor = editor;
  }
  
  public void actionPerformed(ActionEvent e) {
    dialog.widthLabel.setEnabled(dialog.customSizeRadio.isSelected());         
    dialog.heightLabel.setEnabled(dialog.customSizeRadio.isSelected());         
    dialog.widthField.setEnabled(dialog.customSizeRadio.isSelected());         
    dialog.heightField.setEnabled(dialog.customSizeRadio.isSelected());
  }

}
