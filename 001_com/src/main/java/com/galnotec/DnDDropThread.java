/*
 * Ends a drag-and-drop on its own thread by asking the drag manager to drop at the canvas's
 * current mouse location.
 */
package com.galnotec;

import com.galnotec.gui.DiagramCanvas;
import com.galnotec.gui.WF;

final class DnDDropThread extends Thread{
	
	final ActionWrapper owner;

	DnDDropThread(ActionWrapper owner){
		super();
		this.owner = owner;
	}
	
	public void run(){
		
		// The mouse location is read twice, once for x and once for y, so the two coordinates come
		// from separate calls.
		WF.getDnDManager().drop( DiagramCanvas.getMouseLocation().x, DiagramCanvas.getMouseLocation().y );
	}
	
}
