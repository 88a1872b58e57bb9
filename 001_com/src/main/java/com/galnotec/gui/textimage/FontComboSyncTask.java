/*
 * Copies the family and size of the editor's input attributes into the two font combo boxes.
 * Before each change it clears the enabled or ready flag, so that the combo's listener does not
 * apply the font back to the text.
 */
package com.galnotec.gui.textimage;

import javax.swing.text.StyleConstants;

final class FontComboSyncTask implements Runnable {
  
  final CaretUpdateListener owner;
  
  FontComboSyncTask(CaretUpdateListener owner) {
    this.owner = owner;
  }
  
  public void run() {
    String family = StyleConstants.getFontFamily(owner.editor.editor.getInputAttributes());
    if (family != owner.editor.fontCombo.getSelectedItem()) {
      // FontFamilyChangeListener sees enabled as false, sets it back to true and skips
      // changeAction for this one event.
      owner.editor.enabled = false;
      owner.editor.fontCombo.setSelectedItem(family);
    }
    if (String.valueOf(StyleConstants.getFontSize(owner.editor.editor.getInputAttributes()))
        != owner.editor.sizeCombo.getSelectedItem()) {
      // FontSizeChangeListener likewise sees ready as false, resets it and skips changeAction
      // once.
      owner.editor.ready = false;
      owner.editor.sizeCombo.setSelectedItem(
          String.valueOf(StyleConstants.getFontSize(owner.editor.editor.
              getInputAttributes())));
    }
  }

}
