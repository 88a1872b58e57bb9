/*
 * Listens on a drag controller's glass pane, moves the drag preview with the pointer and starts
 * the drop on a separate thread. The controller's useSourceListeners flag decides which event ends
 * the drag: a press when it is false, a release when it is true.
 */
package com.galnotec;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Listens for mouse events on the glass pane of its <code>DragController</code>,
 * moves the drag preview and triggers drops.
 */
class DragMouseListener extends MouseAdapter implements 
                                                            Serializable,
                                                            MouseMotionListener
{
	public DragMouseListener(DragController dm)
	{ owner = dm; }

final DragController owner;

public void mousePressed(MouseEvent e)
{
	if (!owner.useSourceListeners) {
	
		// The coordinates are copied now because the task reads them later on another thread.
		int x=e.getX();
		int y=e.getY();
		new MousePressTask(this, x, y).start();
	}
}

public void mouseReleased( MouseEvent e) {
	if (owner.useSourceListeners) {
		new MouseReleaseTask(this, e).start();
	}
}

public void mouseClicked(MouseEvent e)
{
} 

public void mouseMoved(MouseEvent e) {
	// The preview sits 16 pixels left of and 4 pixels above the pointer, so a pointer at (100, 50)
	// places it at (84, 46).
	owner.dragPreview.setLocation(e.getX()-16, e.getY()-4);
}

public void mouseDragged(MouseEvent e) {
	// The event's source component may not be the glass pane, so the point is first converted into
	// glass-pane coordinates and then given the same offset.
	Point p=SwingUtilities.convertPoint((JComponent)e.getSource(), e.getPoint(), owner.glassPane);
	owner.dragPreview.setLocation(p.x-16, p.y-4);
}
}
