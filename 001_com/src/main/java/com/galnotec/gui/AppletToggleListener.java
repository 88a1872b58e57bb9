/*
 * Action handler that hides the AppletView console by calling showConsole(false) on each action
 * event, whatever its source.
 */
package com.galnotec.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AppletToggleListener
    implements ActionListener
{
    final AppletView view;

    AppletToggleListener(AppletView appletView)
    {
        this.view = appletView;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        view.showConsole(false);
    }
}
