/*
 * Opens the property editor of the wob model behind the owner's area, then repaints the main
 * frame.
 */
package com.galnotec.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShowPropertiesListener implements ActionListener {
  final LayerLabel owner;

  ShowPropertiesListener(LayerLabel owner) {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e) {
    owner.getArea()._getWobModel().showProperties();
    WF.mainFrame.repaint();
  }
}
