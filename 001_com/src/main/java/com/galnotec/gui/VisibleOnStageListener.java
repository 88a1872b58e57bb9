/*
 * Stores the visible check box's state into the owner area's visible-on-stage setting on each
 * action.
 */
package com.galnotec.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class VisibleOnStageListener implements ActionListener {
  final LayerLabel owner;

  VisibleOnStageListener(LayerLabel owner) {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e) {
    owner.getArea()._getModel().setVisibleOnStage(owner.visibleBox.isSelected());
  }
}
