/*
 * Runnable that requests keyboard focus for the AppletView's player when it runs.
 */
package com.galnotec.gui;

final class PlayerFocusRunnable
    implements Runnable
{
    final AppletView view;

    PlayerFocusRunnable(AppletView appletView)
    {
        this.view = appletView;
    }

    public void run()
    {
        view.player.requestFocus();
    }
}
