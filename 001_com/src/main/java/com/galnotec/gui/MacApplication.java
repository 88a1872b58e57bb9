/*
 * Registers a MacAppAdapter so macOS About and Quit menu events reach the given WF frame.
 */
package com.galnotec.gui;

import com.apple.eawt.Application;

public class MacApplication extends Application
{
    final WF frame;
    public MacApplication(WF wf)
    {
        super();
        this.frame = wf;
        addApplicationListener(new MacAppAdapter(this));
    }

}
