/*
 * Offers a Vector for data transfer under the single flavor of its FolderTransferHandler. The
 * flavor list, the support check and the data lookup all read source.flavor, so they always agree.
 */
package com.galnotec.gui.misc;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Vector;

/**
 * A class to transfer objects in single data flavor.
 */
class SingleFlavorTransferable implements Transferable {
	private Vector flavors;
	final FolderTransferHandler source;
	
	SingleFlavorTransferable(FolderTransferHandler source, Vector flavors) {
		this.source = source;
		this.flavors = flavors;
	}

	@Override
	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		// The stored Vector itself is returned for the one supported flavor; any other flavor
		// throws UnsupportedFlavorException.
		return flavors;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { source.flavor };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return source.flavor.equals(flavor);
	}
}
