/*
 * Converts a press point from glass-pane coordinates into the active icon pane's coordinates on
 * its own thread, then asks the drag controller to drop at that point.
 */
package com.galnotec;

import java.awt.Point;

import javax.swing.SwingUtilities;

final class MousePressTask extends Thread{
	
	/*Shared references*/
	final DragMouseListener owner;
	final int x, y;

	MousePressTask(DragMouseListener owner, int x, int y){
		super();
		this.owner = owner;
		this.x = x;
		this.y = y;
	}
	
	public void run(){
		
		Point point = new Point(x, y);
		Point p = SwingUtilities.convertPoint(owner.owner.glassPane, point, owner.owner.getActiveIconPane());
		owner.owner.drop(p.x, p.y);
	}
}
