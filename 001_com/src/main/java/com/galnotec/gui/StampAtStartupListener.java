/*
 * Stores the stamp check box's state into the owner area's stamp-at-startup setting on each
 * action.
 */
package com.galnotec.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StampAtStartupListener implements ActionListener {
  final LayerLabel owner;

  StampAtStartupListener(LayerLabel owner) {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e) {
    owner.getArea()._getModel().setStampAtStartup(owner.stampBox.isSelected());
  }
}
