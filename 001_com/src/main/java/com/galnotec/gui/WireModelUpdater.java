/*
 * Wraps a call to ensureSelected on the given wire model as a Runnable.
 */
package com.galnotec.gui;

import com.galnotec.project.WireModel;

final class WireModelUpdater implements Runnable {
final WireModel model;
final WireFilterPanel graph;

  WireModelUpdater(WireFilterPanel graph, WireModel model) {
    this.graph = graph;
    this.model = model;
  }

  public void run() {
    model.ensureSelected();
  }
}
