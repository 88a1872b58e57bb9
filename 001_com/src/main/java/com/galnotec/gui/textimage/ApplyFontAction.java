/*
 * Applies the font family and size picked in the dialog's two combo boxes to the selected text,
 * then selects the same range again.
 */
package com.galnotec.gui.textimage;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;

final class ApplyFontAction extends AbstractAction {
  
  final TextImageDialog editor;
  
  ApplyFontAction(TextImageDialog editor) {
    this.editor = editor;
  }
  
  public void actionPerformed(ActionEvent e) {
    int selStart = editor.editor.getSelectionStart();
    int selEnd = editor.editor.getSelectionEnd();
    MutableAttributeSet atts = editor.editor.getInputAttributes();
    StyleConstants.setFontFamily(atts, (String)editor.fontCombo.getSelectedItem());
    // The size combo's item is parsed as an integer, so a non-numeric entry throws
    // NumberFormatException out of this method.
    StyleConstants.setFontSize(atts, Integer.parseInt((String)editor.sizeCombo.getSelectedItem()));
    editor.editor.setCharacterAttributes(atts, false);
    // Putting the caret at the old start and then moving it to the old end selects the original
    // range again.
    editor.editor.setCaretPosition(selStart);
    editor.editor.moveCaretPosition(selEnd);
  }

}
