/*
 * Opens the main help on a topic string rebuilt by the local decode routine. The graph and owner
 * fields are stored but never read here.
 */
package com.galnotec.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MainHelpListener implements ActionListener {
  final LayerListPanel owner;
  final HeaderBar graph;

  MainHelpListener(HeaderBar graph, LayerListPanel owner) {
    this.graph = graph;
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e) {
    WF.showMainHelp(decode(""));
  }

  /**
   * XORs each character with a key that cycles through five characters by position modulo 5. The
   * same call on the result restores the input.
   */
  private static String decode(String str) {
    char[] chars = str.toCharArray();
    int temp;
    int k;
    char key;

    for (k = 0, temp = chars.length; k < temp; k++) {
      switch (k % 5) {
        case 0:
          key = '$';
          break;
        case 1:
          key = 'R';
          break;
        case 2:
          key = '\17';
          break;
        case 3:
          key = 'j';
          break;
        default:
          key = 'p';
          break;
      }

      chars[k] ^= key;
    }

    return new String(chars);
  }
}
