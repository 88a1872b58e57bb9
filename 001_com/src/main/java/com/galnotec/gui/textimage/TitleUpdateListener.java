/*
 * Keeps the opacity slider's titled border showing the prefix followed by the current value, such
 * as the prefix then 75, and repaints the slider after each change.
 */
package com.galnotec.gui.textimage;

import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class TitleUpdateListener implements ChangeListener {
  
  final String titlePrefix;
  
  final TextImageDialog editor;
  
  TitleUpdateListener(TextImageDialog editor, String titlePrefix) {
    this.editor = editor;
    this.titlePrefix = titlePrefix;
  }
  
  public void stateChanged(ChangeEvent e) {
    // The cast requires the slider's border to be a TitledBorder; any other border throws
    // ClassCastException.
    TitledBorder border = (TitledBorder)editor.opacitySlider.getBorder();
    border.setTitle(titlePrefix + editor.opacitySlider.getValue());
    editor.opacitySlider.repaint();
  }

}
