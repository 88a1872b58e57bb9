/*
 * Window listener that handles a window-closing request by calling the static
 * WireSelectionDialog.close method.
 */
package com.galnotec.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WireSelectionDialogCloseListener extends WindowAdapter
{
    final WireSelectionDialog dialog;

    WireSelectionDialogCloseListener(WireSelectionDialog dialog)
    {
        this.dialog = dialog;
    }

    public void windowClosing(WindowEvent windowevent)
    {
        WireSelectionDialog.close();
    }
}
