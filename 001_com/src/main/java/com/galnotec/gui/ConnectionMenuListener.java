/*
 * Handles the port-order dialog's menu actions by matching the action command. One command stores
 * names, drops the port lists and hides the dialog. Another opens modal help. Any other command is
 * taken as an index into the dialog's move buttons.
 */
package com.galnotec.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConnectionMenuListener implements ActionListener {
  final WobPortsDialog owner;
  ConnectionMenuListener(WobPortsDialog owner){
    this.owner = owner;
  }
  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals(decode(""))){
      owner.commitFullNames();
      owner.inPorts=null; owner.outPorts=null;
      owner.setVisible(false);
    } else
    if (e.getActionCommand().equals(decode(""))){
      WF.showModalMainHelp(owner,decode(""));
    } else {
      // Names are committed before the shift and the rebuild. A command that is not an integer
      // makes parseInt throw NumberFormatException.
      owner.commitFullNames();
      int index=Integer.parseInt(e.getActionCommand());
      ((ConnectionMoveItem)owner.moveButtons.get(index)).shift();
      owner.rebuildPanels();
    }
  }
    /**
     * XORs each character with a five-character key, picked by position modulo 5. Running it twice
     * on a string returns the input.
     */
    private static String decode(String str) {
    char[] chars = str.toCharArray();
    int temp;
    int k;
    char key;

    for (k = 0, temp = chars.length; k < temp; k++) {
      switch (k % 5) {
        case 0:
          key = '\4';
          break;
        case 1:
          key = '\37';
          break;
        case 2:
          key = 'N';
          break;
        case 3:
          key = 'x';
          break;
        default:
          key = '%';
          break;
      }

      chars[k] ^= key;
    }

    return new String(chars);
  }
}
