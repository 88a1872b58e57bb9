/*
 * Key listener that forwards every pressed, released and typed event unchanged to the AppletView's
 * player through processKeyEvent, so keys reaching the component it is attached to are handled by
 * the player.
 */
package com.galnotec.gui;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class PlayerKeyListener
    implements KeyListener
{
    final AppletView view;

    PlayerKeyListener(AppletView appletView)
    {
        this.view = appletView;
    }

    public void keyPressed(KeyEvent keyevent)
    {
        view.player.processKeyEvent(keyevent);
    }

    public void keyReleased(KeyEvent keyevent)
    {
        view.player.processKeyEvent(keyevent);
    }

    public void keyTyped(KeyEvent keyevent)
    {
        view.player.processKeyEvent(keyevent);
    }
}
