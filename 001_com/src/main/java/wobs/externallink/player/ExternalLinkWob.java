/*
 * Player-side node that links a project to outside code in one of five modes: table rows arriving
 * as player events, JavaScript evaluated or called in the hosting page, action events sent to a
 * component host, or a named core property pushed to typed outlets. readData fixes the mode and
 * then either the ID or the property settings, init registers for events, and processInportEvent
 * dispatches each inlet by mode. ID is shared state: it names the table, script, function or
 * action command, and it is read again whenever it is used.
 */
package wobs.externallink.player;

import com.galnotec.player.ComponentPlayer;
import com.galnotec.player.Display;
import com.galnotec.player.PlayerEvent;
import com.galnotec.player.Wob;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.event.ActionEvent;
import java.io.DataInputStream;

import netscape.javascript.JSObject;

import wobs.bool.player.BoolWob;
import wobs.color.player.ColorWob;
import wobs.number.player.NumberWob;
import wobs.number2d.player.Number2DWob;
import wobs.text.player.TextWob;

public class ExternalLinkWob extends Wob {

	/**
	 * One of the MODE_ constants; readData reads it before anything else, and every handler
	 * branches on it.
	 */
	private int mode;
	/**
	 * In JavaScript mode, inlets that do not run the script replace this with their text, and the
	 * background runnables read it when they run, not when they are created.
	 */
	public String ID = "";
	/**
	 * Property mode only: the last value sent; applyValue replaces it with a non-null core
	 * property of the same name.
	 */
	private String value;
	private boolean runOnLoad;
	/**
	 * Property mode only: 0 number, 1 boolean, 2 text, 3 pair of numbers, 4 color; it is also the
	 * offset from OUTLET_PROPERTY of the outlet used.
	 */
	private int valueType;
	private String propertyName;
	
	/**
	 * @see com.galnotec.player.Wob#init()
	 */
	public void init() {
		// Only a property link with runOnLoad enables system event 1, which reaches applyValue
		// through _handleSysEv; the enableEvents call below runs in every mode.
		if(mode==MODE_PROPERTY && runOnLoad)
			_enableSysEv(1);
		enableEvents(-2147483648L);
	}
	
	/**
	 * @see com.galnotec.player.Wob#_handleSysEv(java.awt.Event)
	 */
	public void _handleSysEv(Event e) {
		applyValue();
	}

	public ExternalLinkWob() {
		super();
	}
	
	/**
	 * @see com.galnotec.player.Wob#toString()
	 */
	public String toString() {
		return ID;
	}

	/**
	 * @see com.galnotec.player.Wob#processPlayerEvent(com.galnotec.player.PlayerEvent)
	 */
	public void processPlayerEvent(PlayerEvent e) {
		
		// Event 2002 carries a String[] of table name and row; only a table-mode link whose ID
		// matches the name reacts.
		if (e.getID() == 2002) {
			String[] prms = (String[])e.getArg();
			String table = prms[0];
			String row = prms[1];
			
			if(table.equals(ID) && mode==MODE_TABLE) {
				// The row always goes out as text, and it is then parsed as a double: "42" also
				// sends 42.0 on the first-cell outlet, while "abc" is sent only as text.
				sendText(row, OUTLET_FULL_REC);		
				try {
					sendNumber(Double.valueOf(row), OUTLET_FIRST_CELL);
				} catch (Exception ex) {
					// do nothing
				}
			}
		}
	}

    private static final int MODE_TABLE = 0;
    private static final int MODE_JAVASCRIPT = 1;
    private static final int MODE_PLAYER = 2;
    private static final int MODE_PROPERTY = 3;
    private static final int MODE_JAVA = 4;
    
    private static final int INLET_JAVASCRIPT = 10;
    private static final int INLET_PLAYER = 30, 
    						 INLET_NUMBER = 31, 
    						 INLET_BOOL = 32, 
    						 INLET_STRING = 33;
    private static final int OUTLET_FIRST_CELL = 1,
    						OUTLET_FULL_REC = 2;
    private static final int OUTLET_PROPERTY = 20;

    /**
	 * @see com.galnotec.player.Wob#readData(java.io.DataInputStream)
	 */
	public void readData(DataInputStream dis) {
		// Field order in the stream is the mode, then for property mode the name, a short type,
		// the value and the run-on-load flag, and for every other mode just the ID. On a read
		// error the trace is printed and unread fields keep their defaults.
		try {
			mode = dis.readInt();
			if(mode==MODE_PROPERTY) {
				propertyName = dis.readUTF();
				valueType = dis.readShort();
				value = dis.readUTF();
				runOnLoad = dis.readBoolean();
				// Seeds the core property so that applyValue finds it even if nothing else has set
				// it.
				getCore().setProperty(propertyName, value);
			} else
				ID = dis.readUTF();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private void applyValue() {
		// A non-null core property wins over the stored value, so a property changed elsewhere is
		// what gets sent.
		String propValue = (String) getCore().getProperty(propertyName);
		
		if(propValue!=null)
			value = propValue;
		// Types outside 0 to 4 send nothing. Parse errors are not caught here; processInportEvent
		// catches them, but from _handleSysEv they propagate.
		switch(valueType) {
		// number
		case 0:
			sendNumber(Double.valueOf(value), OUTLET_PROPERTY);
			break;
		// boolean
		case 1:
			sendBoolean(Boolean.valueOf(value), OUTLET_PROPERTY + 1);
			break;
		// text
		case 2:
			sendText(value, OUTLET_PROPERTY + 2);
			break;
		// number2d
		case 3:
			String vX = value.substring(0, value.indexOf(""));
			String vY = value.substring(value.indexOf("")+1);
			sendNumber2D(Double.valueOf(vX), Double.valueOf(vY), OUTLET_PROPERTY + 3);
			break;
		// color
		case 4:
			// Color.decode accepts decimal, hex with 0x or #, and octal; "#FF0000" gives getRGB
			// 0xFFFF0000, with full alpha.
			sendColor(Color.decode(value).getRGB(), OUTLET_PROPERTY + 4);
			break;
		}
	}

	/**
	 * @see com.galnotec.player.Wob#processInportEvent(com.galnotec.player.Wob, int)
	 */
	public void processInportEvent(Wob wob, int index) {
		// Failed casts and parses in any branch end in the catch below, so a wrong inlet type only
		// loses that event.
		Display display = getCore().getDisplay();
		
		try {
			if(mode==MODE_JAVA) {
				// Java mode acts only for one particular display class. An index other than 1 to 5
				// leaves arg null, and ActionEvent rejects a null source with
				// IllegalArgumentException, which the catch prints.
				if (display.getClass().getName().equals(decodeString(""))) {
					Object arg = null;
					
					if(index==1)
						arg = new Double(((NumberWob)wob)._value);
					else if(index==2)
						arg = new Boolean(((BoolWob)wob)._value);
					else if(index==3)
						arg = ((TextWob)wob)._value;
					else if(index==4) {
						Number2DWob n2D = (Number2DWob)wob;
						// A 2D value is passed as a two-element array, x first.
						arg = new double[] { n2D._x, n2D._y };
					}
					else if (index == 5)
						arg = new Color (((ColorWob)wob)._color);
					ActionEvent event = new ActionEvent(arg, 0, ID);
					((ComponentPlayer)display).processActionEvent(event);
				}
			} else if(mode==MODE_JAVASCRIPT) {
				// Inlet 10 runs the script held in ID on a new thread, but only inside an applet.
				if(index==INLET_JAVASCRIPT && display instanceof Applet)
					new Thread(new EvalJavaScriptRunnable(this, display)).start();
				else
					ID = ((TextWob)wob)._value;
			} else if(mode==MODE_PLAYER) {
        
				// Inlet 30 passes null, meaning no arguments; 31 to 33 wrap one value; any other
				// inlet passes a single null argument.
				Object[] args = new Object[1];
				if(index == INLET_PLAYER)
					args = null;
				else if(index == INLET_NUMBER)
					args[0] = new Double(((NumberWob)wob)._value);
				else if(index == INLET_BOOL)
					args[0] = new Boolean(((BoolWob)wob)._value);
				else if(index == INLET_STRING)
					args[0] = ((TextWob)wob)._value;
				final Object[] ar = args;
				if(display instanceof Applet)
					new Thread(new CallJavaScriptRunnable(this, display, ar)).start();
			
			} else if(mode==MODE_PROPERTY) {
				applyValue();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * XORs each character with one of five values chosen by its index modulo 5; XOR undoes itself,
	 * so two passes return the input.
	 */
	private static String decodeString(String decoded) {
		char[] decodedChars = decoded.toCharArray();
    for(int charIndex = 0, l = decodedChars.length; charIndex < l; charIndex++) {
        char b = decodedChars[charIndex];
        decodedChars[charIndex] = (char)(b ^ decodeByte(charIndex % 5));
    }
    return new String(decodedChars);
	}
	
	private static int decodeByte(int b) {
    switch (b) {
    case 0: return 0x5D;
    case 1: return 0x4B;
    case 2: return 0x21;
    case 3: return 0x79;
    default: return 0x2C;
    }
	}

	/**
	 * Keeps the link rather than its script, so the ID current at run time is evaluated off the
	 * calling thread.
	 */
	private static final class EvalJavaScriptRunnable implements Runnable {

        private final Display display;
        private final ExternalLinkWob link;
        
        EvalJavaScriptRunnable(ExternalLinkWob link2, Display display2) {
            link = link2;
            display = display2;
        }

        public void run() {
            JSObject win = JSObject.getWindow((Applet)display);
            win.eval(link.ID);
        }
        
    }

	private static final class CallJavaScriptRunnable implements Runnable {
        private final Display display;
        private final Object[] args;
        private final ExternalLinkWob link;
        
        CallJavaScriptRunnable(ExternalLinkWob link2, Display display2, Object[] args2) {
            link = link2;
            display = display2;
            args = args2;
        }
        
            /* (non-Javadoc)
             * @see java.lang.Runnable#run()
             */
            public void run() {
                // getWindow needs the applet, hence the cast; the function named by ID at run time
                // is called with args.
                JSObject win = JSObject.getWindow((Applet)display);
                win.call(link.ID, args);
            }
            
        }
}
