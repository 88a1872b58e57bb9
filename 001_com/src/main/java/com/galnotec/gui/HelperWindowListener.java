/*
 * When the user closes the connection dialog's window, the dialog is hidden through the static
 * ConnectionDialog.hideDialog.
 */
package com.galnotec.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class HelperWindowListener extends WindowAdapter
{
    final ConnectionDialog dialog;

    HelperWindowListener(ConnectionDialog dialog)
    {
        this.dialog = dialog;
    }

    public void windowClosing(WindowEvent windowevent)
    {
        ConnectionDialog.hideDialog();
    }
}
