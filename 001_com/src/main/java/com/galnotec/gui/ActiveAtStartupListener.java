/*
 * Copies the selected state of the owner's active check box into the active-at-startup setting of
 * the model behind the owner's area, on each action event.
 */
package com.galnotec.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActiveAtStartupListener implements ActionListener {
  final LayerLabel owner;

  ActiveAtStartupListener(LayerLabel owner) {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e) {
    owner.getArea()._getModel().setActiveAtStartup(owner.activeBox.isSelected());
  }
}
