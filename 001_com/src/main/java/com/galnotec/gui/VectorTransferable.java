/*
 * Carries a vector of items for drag and drop or clipboard transfer, under the single flavor held
 * by the source handler.
 */
package com.galnotec.gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Vector;

class VectorTransferable implements Transferable {

  private Vector items;
  final WobTransferHandler source;

  VectorTransferable(WobTransferHandler source,Vector items) {
    this.source=source;
    this.items = items;
  }

  // Implementation of the Transferable interface.
  public Object getTransferData(DataFlavor flavor) throws
      UnsupportedFlavorException {
    // Any flavor other than the source's wobFlavor is refused with UnsupportedFlavorException.
    if (!isDataFlavorSupported(flavor)) {
      throw new UnsupportedFlavorException(flavor);
    }
    // Returns the vector passed to the constructor, the same reference.
    return items;
  }

  /**
   * Builds a new one-element array on each call, with the source's current wobFlavor.
   */
  public DataFlavor[] getTransferDataFlavors() {
    DataFlavor[] flavors = new DataFlavor[1];
    flavors[0] = source.wobFlavor;
    return flavors;
  }

  public boolean isDataFlavorSupported(DataFlavor flavor) {
    return source.wobFlavor.equals(flavor);
  }
}
