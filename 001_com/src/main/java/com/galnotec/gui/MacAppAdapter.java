/*
 * Handles macOS application menu events: About shows the splash window centered over the main
 * frame, Quit calls the frame's exitApplication, and both mark the event handled to stop default
 * handling.
 */
package com.galnotec.gui;

import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;
import com.galnotec.gui.misc.SplashWindow;

class MacAppAdapter extends ApplicationAdapter
{
    final MacApplication app;

    MacAppAdapter(MacApplication app)
    {
        this.app = app;
    }

    public void handleAbout(ApplicationEvent event)
    {
        WF.showCenteredWindow(new SplashWindow(WF.mainFrame));
        event.setHandled(true);
    }

    public void handleQuit(ApplicationEvent event)
    {
        app.frame.exitApplication();
        event.setHandled(true);
    }
}
