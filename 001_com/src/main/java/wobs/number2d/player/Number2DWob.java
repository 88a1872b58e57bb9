/*
 * Holds a 2D number: inport 1 copies both coordinates from the sending wob, which must be a
 * Number2DWob, without passing them on; inport 2 sends them, as does the presentation start when
 * the startup flag is set.
 */
package wobs.number2d.player;

import com.galnotec.player.Wob;

import java.io.DataInputStream;

public class Number2DWob extends Wob {
	
	public double _x;
	
	public double _y;
	
	private boolean pushAtStartup = false;
	
	public void _presentationStarted() {
		if (pushAtStartup)
			sendValue();
	}
	
	private void sendValue() {
		sendNumber2D(_x, _y, 1);
	}
	
	public void processInportEvent(Wob wob, int inport) {
		if (inport == 1) {
			_x = ((Number2DWob)wob)._x;
			_y = ((Number2DWob)wob)._y;
		}
		else if (inport == 2)
			sendValue();
	}
	
	public void readData(DataInputStream dis) {
		try {
			// The stream order is x, y, then the startup flag; a failed read leaves the later
			// fields as they were.
			_x = dis.readDouble();
			_y = dis.readDouble();
			pushAtStartup = dis.readBoolean();
		} catch (Exception e) {e.printStackTrace();}
	}
	
}
