/*
 * Lets items selected in one DropTargetPanel be moved by drag and drop onto another
 * DropTargetPanel, through one shared transfer handler. A drag starts in createTransferable, which
 * wraps the source panel's current selection in a SingleFlavorTransferable and keeps the source
 * panel until exportDone clears it. A drop goes through importData, which checks the offered
 * flavors with canImport and passes the received Vector to the target panel's model. MOVE is the
 * only source action offered.
 */
package com.galnotec.gui.misc;

import com.galnotec.gui.DropTargetPanel;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class FolderTransferHandler extends TransferHandler {

    DataFlavor flavor;
    DropTargetPanel sourceComponent;
    /**
     * Created eagerly; the constructor is private, so getInstance hands this same object to every
     * caller.
     */
    private static FolderTransferHandler instance = new FolderTransferHandler();

    public static FolderTransferHandler getInstance() {
        return instance;
    }

    private FolderTransferHandler() {

        try {
             // A ClassNotFoundException here is only printed and leaves flavor null.
             flavor = new DataFlavor(decode(""));
        } catch (ClassNotFoundException se) {
            se.printStackTrace();
        }

    }

    @Override
    public boolean importData(JComponent comp, Transferable t) {
        // The cast below expects comp to be a DropTargetPanel; any exception while fetching or
        // moving the data is printed and the method falls through to return false.
        if (canImport(comp, t.getTransferDataFlavors())) {
            DropTargetPanel jb = (DropTargetPanel) comp;

            try {
                Vector data = (Vector) t.getTransferData(flavor);
                // The drop succeeds or fails exactly as moveToThisFolder reports.
                return jb.getModel().moveToThisFolder(data);
            } catch (UnsupportedFlavorException ufe) {
                ufe.printStackTrace();
            } catch (IOException ieo) {
                ieo.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Transferable createTransferable(JComponent c) {
        sourceComponent = (DropTargetPanel) c;
        // The transferable captures the selection as it stands when the drag begins.
        return new SingleFlavorTransferable(this, sourceComponent.getModel().getSelectionManager().getSelectedWobs());

    }

    @Override
    public int getSourceActions(JComponent c) {
        return MOVE;
    }

    @Override
    protected void exportDone(JComponent c, Transferable t, int action) {
        sourceComponent = null;
    }

    @Override
    public boolean canImport(JComponent c, DataFlavor[] flavors) {
        // Returns true at the first offered flavor equal to this handler's flavor, false if none
        // match or the array is empty.
        for (int i = 0; i < flavors.length; i++) {
            if (flavor.equals(flavors[i])) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Each character is XORed with one of five fixed values picked by its index modulo 5, so the
     * key repeats every five characters; index 7, for example, takes case 2.
     */
    private static String decode(String input) {
        char[] chars = input.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 12;
                case 1 -> 79;
                case 2 -> 25;
                case 3 -> 21;
                default -> 98;
            };
        }
        return new String(chars);
    }
}
