/*
 * Ends a drop on mouse release on its own thread. The event point is mapped from its source
 * component into the glass pane, then into the active icon pane, and the drag controller drops at
 * the result.
 */
package com.galnotec;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

final class MouseReleaseTask extends Thread{
	
	/*Shared references*/
	final DragMouseListener owner;
	final MouseEvent event;

	MouseReleaseTask(DragMouseListener owner, MouseEvent event){
		super();
		this.owner = owner;
		this.event = event;
	}
	
	public void run(){
		
		Point point=SwingUtilities.convertPoint((JComponent)event.getSource(), event.getPoint(), owner.owner.glassPane);
		Point p=SwingUtilities.convertPoint(owner.owner.glassPane, point, owner.owner.getActiveIconPane());
		owner.owner.drop(p.x, p.y);
	}
	
}
