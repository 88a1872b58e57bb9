/*
 * Action handler that closes the owning AppletView by calling its close method on every action
 * event it receives.
 */
package com.galnotec.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AppletCloseListener
    implements ActionListener
{
    final AppletView view;

    AppletCloseListener(AppletView appletView)
    {
        this.view = appletView;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        view.close();
    }
}
