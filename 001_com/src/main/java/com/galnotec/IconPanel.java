/*
 * Paints the tool action's large icon at its natural size at the top-left corner.
 */
package com.galnotec;

import java.awt.Graphics;

import javax.swing.JComponent;

final class IconPanel extends JComponent {
    final ToolAction action;
    final DragController owner;

    IconPanel(DragController dragcontroller, ToolAction toolaction) {
        super();
        owner = dragcontroller;
        action = toolaction;
    }

    public void paint(Graphics g) {
        // Passing this as the observer repaints the panel when the image finishes loading.
        g.drawImage(action.getLargeIcon().getImage(), 0, 0, this);
    }
}
