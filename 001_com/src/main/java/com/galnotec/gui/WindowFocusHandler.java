/*
 * Window focus listener that calls the static PropertiesDialog2.refreshTabs each time the window
 * gains focus; losing focus is ignored.
 */
package com.galnotec.gui;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

final class WindowFocusHandler
    implements WindowFocusListener
{
    final PropertiesDialog2 target;

    WindowFocusHandler(PropertiesDialog2 propertiesdialog2)
    {
        this.target = propertiesdialog2;
    }

    public void windowGainedFocus(WindowEvent windowevent)
    {
        PropertiesDialog2.refreshTabs();
    }

    public void windowLostFocus(WindowEvent windowevent)
    {
    }
}
