/*
 * Moves WobModels inside the project tree by drag and drop. createTransferable wraps the user
 * object of the tree's last selected node in a one-element Vector. importData accepts only
 * transfers offering wobFlavor. It passes that Vector to moveToThisFolder on the WobModel of the
 * node selected when the drop happens. Only MOVE is offered as a source action.
 */
package com.galnotec.gui;

import com.galnotec.project.WobModel;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;

public class WobTransferHandler extends TransferHandler{
	
	/**
	 * Built in the constructor from a MIME type string; it stays null if its representation class
	 * cannot be loaded.
	 */
	DataFlavor wobFlavor;
	
	DropTargetPanel dragSource;

	final ProjectTreeView owner;

	WobTransferHandler(final ProjectTreeView owner, final JTree tree) {
		super();
		this.owner=owner;
		try {
			wobFlavor = new DataFlavor(decodeString("")); //$NON-NLS-1$
		} catch (final ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public boolean importData(final JComponent c, final Transferable t) {
		if (!canImport(c, t.getTransferDataFlavors()))
			return false;
		try {
			// The target is the tree's last selected node, not a point computed from the drop; no
			// selection means no import.
			final DefaultMutableTreeNode loc = 
				(DefaultMutableTreeNode) ((JTree)c).getLastSelectedPathComponent();
			if (loc == null)
				return false;
			final Vector wobModelViews = (Vector) (t.getTransferData(wobFlavor));
			final WobModel target = (WobModel) loc.getUserObject();
			// The import succeeds exactly when the target folder reports that the move succeeded.
			return target.moveToThisFolder(wobModelViews);
		} catch (final UnsupportedFlavorException e) {
			e.printStackTrace();
			return false;
		} catch (final IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	protected Transferable createTransferable(final JComponent c) {
		final DefaultMutableTreeNode loc = 
			(DefaultMutableTreeNode) ((JTree)c).getLastSelectedPathComponent();
		// With no selected node, null is returned and no transfer is created.
		if (loc != null){
			final WobModel wobModel = (WobModel) loc.getUserObject();
			final Vector wobs = new Vector();
			wobs.addElement(wobModel);
			return new VectorTransferable(this, wobs);
		}
		return null;
	}

	public int getSourceActions(final JComponent c) {
		return MOVE;
	}

	protected void exportDone(final JComponent source, final Transferable data, final int action) {
		// Cleared after every export, whatever action was done.
		dragSource = null;
	}

	public boolean canImport(final JComponent c, final DataFlavor[] flavors) {
		// Returns true as soon as any offered flavor equals wobFlavor.
		for (int i = 0; i < flavors.length; i++) {
			if (wobFlavor.equals(flavors[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * XORs each character with one of five key values, chosen by its index mod 5; index 7 uses the
	 * case 2 key.
	 */
	private static String decodeString(String txt) {
		char[] ret = txt.toCharArray();
		for (int i=0,j=ret.length;i<j;i++) {
			char c = ret[i];
			char cWith;
			switch (i%5) {
			case 0:cWith = 0x27;break;
			case 1:cWith = 0x65;break;
			case 2:cWith = 0x69;break;
			case 3:cWith = 0x5c;break;
			default:cWith = 0x6d;
			}
	
			ret[i] = (char) (c ^ cWith);
		}
		return new String(ret);
	}
}
