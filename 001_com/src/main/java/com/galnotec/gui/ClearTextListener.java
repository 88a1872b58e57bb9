/*
 * Action handler that clears a console text area on each action event by replacing all of its
 * text.
 */
package com.galnotec.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextArea;

final class ClearTextListener
    implements ActionListener
{
    final AppletView view;
    final JTextArea area;

    ClearTextListener(AppletView appletView, JTextArea jtextarea)
    {
        this.view = appletView;
        this.area = jtextarea;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        area.setText("");
    }
}
