package wobs.color.player;

import com.galnotec.player.Wob;

import java.io.DataInputStream;

import wobs.number.player.NumberWob;
import wobs.text.player.TextWob;

public class ColorWob extends Wob  {
	
        public int _color;

	private boolean pushAtStartup = false;
	
	public ColorWob() {}
	
	public ColorWob(int i) {
		_color = i;
	}
	
	public int getValue() {
		return _color;
	}
	
	public void _presentationStarted() {
		if (pushAtStartup)
			sendStatus();
	}
	
	private void sendStatus() {
		
		sendColor(_color, 1);
		sendText( "#" + Long.toString(_color & 0xFFFFFFL, 16), 2); //$NON-NLS-1$
	}
	
	public void processInportEvent(Wob w, int p) {
		switch (p) {
			case 1 :
				// set value
				// this is a correct cast to use: only colors can connect to this port,
				// the graph will validate the connection.
				_color = ((ColorWob)w)._color;
				break;

			case 2 :
				sendStatus();
				break;
				
			case 3 :
			case 4:
			case 5:
				//r g b inports
				int shift = (5 - p) * 8; // r 16, g 8 , b 0
				_color &= 0xFFFFFF - (0xFF << shift); //clear that channel and the alpha byte
				
				double v = ((NumberWob)w)._value; // should be 0 .. 255
				v = Math.min(255, Math.max(v, 0)); //just in case
				_color += (int)(v) << shift;
				
				break;

			case 6 :
				//hex string
				try {
					String s = ((TextWob) w)._value;
					
					if( s.startsWith("#")) {
						s = s.substring(1);
					}
					
					_color = Integer.parseInt(s, 16);
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}

	}

	public void readData(DataInputStream ds) {

		try {
			_color = ds.readInt();
			pushAtStartup = ds.readBoolean();
		}

		catch (Exception e) {
		}
	}

}
