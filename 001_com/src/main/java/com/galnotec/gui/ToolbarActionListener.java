/*
 * Handles the properties toolbar buttons: hide, filter, help and reset. Filter and reset act on
 * the static first-tab panel when tab 0 is selected, and on the second-tab panel for any other
 * index.
 */
package com.galnotec.gui;

import com.galnotec.WobHandler;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToolbarActionListener implements ActionListener {
  final PropertiesDialog2 owner;

  ToolbarActionListener(PropertiesDialog2 owner) {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals(decode(""))) {
      owner.hideDialog();
    } else if (e.getActionCommand().equals(decode(""))) {
      // While the dialog is updating, a filter request is dropped rather than queued.
      if (owner.updating) {
        return;
      }
      // The wait cursor covers the synchronous applyFilter call. If applyFilter throws, the reset
      // line is skipped and the wait cursor stays.
      owner.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      if (owner.tabbedPane.getSelectedIndex() == 0) {
        PropertiesDialog2.firstTab.applyFilter();
      } else {
        PropertiesDialog2.secondTab.applyFilter();
      }
      owner.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    } else if (e.getActionCommand().equals(decode(""))) {
      WobHandler.showModalWobHelp(decode(""),owner);
    } else if (e.getActionCommand().equals(decode(""))) {
      // The two tabs reset through different methods: reset on the first, resetSelections on the
      // second.
      if (owner.tabbedPane.getSelectedIndex() == 0) {
        PropertiesDialog2.firstTab.reset();
      } else {
        PropertiesDialog2.secondTab.resetSelections();
      }
    }
  }



  /**
   * XORs each character with a five-character key selected by position modulo 5.
   */
  private static String decode(String str) {
    char[] chars = str.toCharArray();
    int temp;
    int k;
    char key;

    for (k = 0, temp = chars.length; k < temp; k++) {
      switch (k % 5) {
        case 0:
          key = 'y';
          break;
        case 1:
          key = 'D';
          break;
        case 2:
          key = '=';
          break;
        case 3:
          key = '0';
          break;
        default:
          key = '$';
          break;
      }

      chars[k] ^= key;
    }

    return new String(chars);
  }
}
