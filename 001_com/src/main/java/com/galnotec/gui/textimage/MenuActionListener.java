/*
 * Dispatches the dialog's menu commands by their action command. One saves the image, but only
 * after validateInput succeeds. One disposes the dialog. One opens the modal main help for it.
 */
package com.galnotec.gui.textimage;

import com.galnotec.gui.WF;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MenuActionListener implements ActionListener {

  final TextImageDialog editor;
  
  MenuActionListener(TextImageDialog editor) {
    this.editor = editor;
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals(decodeString(""))) { //$NON-NLS-1$
      // If validation fails, nothing is saved and the dialog stays open.
      if (editor.validateInput()) {
        editor.saveImage();
      }
    } else if(e.getActionCommand().equals(decodeString(""))) { //$NON-NLS-1$
      editor.dispose();
    } else if(e.getActionCommand().equals(decodeString(""))) { //$NON-NLS-1$
      WF.showModalMainHelp(editor, decodeString("")); //$NON-NLS-1$
    } 
  }
  
  /**
   * XORs each character with one of five keys that repeat in a cycle; the key is picked by the
   * character's index modulo 5.
   */
  private static String decodeString(String string) {
    char[] chars = string.toCharArray();
    int max = chars.length;
    for (int i = 0; i < max; i++) {
      int pos = i;
      char ch = chars[pos];
      int mod = i%5;
      int key;
      if (mod == 0) {
        key = 40;
      }
      else if (mod == 1) {
        key = 16;
      } 
      else if (mod == 2) {
        key = 90;
      } 
      else if (mod == 3) {
        key = 114;
      } 
      else {
        key = 91;
      }
      chars[pos] = (char)(ch^key);
    }
    return new String(chars);
  }

}
