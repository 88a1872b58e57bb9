/*
 * Handles the properties dialog's buttons by matching the action command. It can close, cancel and
 * close, apply, or show help for the current panel.
 */
package com.galnotec.gui;

import com.galnotec.project.WobPropertiesPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PropertiesDialogListener implements ActionListener {
  final PropertiesDialog dialog;

  PropertiesDialogListener(PropertiesDialog dialog) {
    this.dialog = dialog;
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals(decode(""))) {
      dialog.closeDialog();
    } else if (e.getActionCommand().equals(decode(""))) {
      dialog.cancelAndClose();
    } else if (e.getActionCommand().equals(decode(""))) {
      // Apply keeps the dialog open. The main frame is repainted so the applied values appear at
      // once.
      dialog.validateAndApply();
      WF.mainFrame.repaint();
    } else if (e.getActionCommand().equals(decode(""))) {
    // Calls the current tab page's own help handler.
    // If there is only one component, we refer to it instead.
    if (dialog.tabbedPane==null){
      ((WobPropertiesPanel)dialog.panels.firstElement())._showHelp();
    } else {
      ((WobPropertiesPanel)dialog.tabbedPane.getSelectedComponent())._showHelp();
    }
    }
  }

  /**
   * XORs each character with a key that cycles through five characters by position modulo 5.
   * Applying it twice returns the original string.
   */
  private static String decode(String str) {
    char[] chars = str.toCharArray();
    int temp;
    int k;
    char key;

    for (k = 0, temp = chars.length; k < temp; k++) {
      switch (k % 5) {
        case 0:
          key = 'x';
          break;
        case 1:
          key = 'P';
          break;
        case 2:
          key = 'Y';
          break;
        case 3:
          key = '\30';
          break;
        default:
          key = '&';
          break;
      }

      chars[k] ^= key;
    }

    return new String(chars);
  }
}
