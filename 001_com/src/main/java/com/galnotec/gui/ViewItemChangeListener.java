package com.galnotec.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ViewItemChangeListener implements ItemListener {
  final PropertiesDialog2 owner;
  final WireFilterPanel graph;

  ViewItemChangeListener(WireFilterPanel graph, PropertiesDialog2 owner) {
    this.graph=graph;
    this.owner = owner;
  }

// Refreshes the item list whenever the user selects a new selection option:
  public void itemStateChanged(ItemEvent e) {
    graph.refreshPortBoxes();
  }
}
