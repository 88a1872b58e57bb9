/*
 * Scrolls the given scroll pane back to its top-left corner when run, by setting its viewport's
 * view position to (0, 0).
 */
package com.galnotec;

import java.awt.Point;

import javax.swing.JScrollPane;

final class ResetViewportTask implements Runnable{
	
	/*Shared references*/
	final WobHandler handler;
	final JScrollPane pane;
	final ItemListDialog owner;

	ResetViewportTask(ItemListDialog owner, WobHandler handler, JScrollPane pane){
		
		this.owner = owner;
		this.handler = handler;
		this.pane = pane;
	}
	
	public void run(){
		
		pane.getViewport().setViewPosition(new Point(0,0));
	}
	
}
