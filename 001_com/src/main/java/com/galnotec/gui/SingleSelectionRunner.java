/*
 * Wraps a call to setSingleSelection on the given model as a Runnable.
 */
package com.galnotec.gui;

import com.galnotec.project.WobModel;

final class SingleSelectionRunner implements Runnable {
final WobModel model;
final FindPanel view;

  SingleSelectionRunner(FindPanel view, WobModel model) {
    this.view = view;
    this.model = model;
  }

  public void run() {
    model.setSingleSelection();
  }
}
