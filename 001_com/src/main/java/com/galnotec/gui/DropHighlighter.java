package com.galnotec.gui;

import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;

/**
 * Provides visual feedback for a drag/drop operation.
 */
final class DropHighlighter extends DropTargetAdapter {

  final DropTargetPanel owner;

  DropHighlighter(DropTargetPanel owner) {
    this.owner = owner;
  }

  /**
   * Highlights the owner while a drag is over it.
   */
  public void dragEnter(DropTargetDragEvent ev) {
    owner.setSelected(true);
  }

  /**
   * Un-highlights the owner.
   */
  public void dragExit(DropTargetEvent ev) {
    owner.setSelected(false);
  }

  /**
   * Un-highlights the owner.
   */
  public void drop(DropTargetDropEvent ev) {
    owner.setSelected(false);
  }
}
