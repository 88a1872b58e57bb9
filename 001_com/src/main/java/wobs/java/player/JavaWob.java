package wobs.java.player;

import com.galnotec.player.Core;
import com.galnotec.player.Display;
import com.galnotec.player.Resource;
import com.galnotec.player.Wob;

import java.applet.Applet;
import java.io.DataInputStream;
import java.net.URL;

/**
 ************************************************************************************
 * Base class for Java Wobs.
 ************************************************************************************
 * <p>
 */
public abstract class JavaWob extends Wob {
    protected boolean destroyed = false;
    private String[] dataStrings;

    public static final int FRAME=0, START=1, STOP=2, KEY=3;

    /** 
     ********************************************************************************
     * Returns the resource by the given name.
     * <p>
     * @param resourceName the name of the resource to return
     * @return the resource
     */
    public Resource get(String resourceName) {
        return getCore()._getResourceManager().getResource(resourceName);
    }

    /** 
     ********************************************************************************
     * Marks the Wob as destroyed.
     */
    public void destroy() {
        destroyed=true;
    }
    
    /**
     ********************************************************************************
     * Called when the wob is created and loaded.
     */
    public void init() {

    }

    /**
     ********************************************************************************
     * A shortcut reference to the display.
     */
    public Display display;
    
    /**
     ********************************************************************************
     * A shortcut reference to the core.
     */
    public Core core;

    /** 
     ********************************************************************************
     * Sets the shortcut references to the display and the core before
     * running the default initialization.
     */
    public void _callInit() {
        display=getCore().getDisplay();
        core=getCore();
        super._callInit();
    }

    /** 
     ********************************************************************************
     * Returns the document base of this Wob.
     * This can be used from within a Java Wob to get the absolute URL base
     * for a resource.
     * Returns null if the URL cannot be created.
     */
    public URL getDocumentBase() {
        if (getCore().getDisplay() instanceof Applet) {
            return ((Applet) getCore().getDisplay()).getDocumentBase();
        }
        try {
            return new URL(decode(""));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 
     ********************************************************************************
     * Reads the names of the outputs from the stream. It cannot be
     * overwritten in a Java Wob.
     */
    public final void readData(DataInputStream inputStream) {
    	try {
    		dataStrings=new String[inputStream.readShort()];
    		for(short i=0;i<dataStrings.length;i++) {
    			dataStrings[i]=inputStream.readUTF();
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}    	
    }
    
    // returns the 1-based index of the name, or 0 if it is unknown
    private final int findStringIndex(String dataString) {
    	for(int i=0;i<dataStrings.length;i++) {
    		if(dataStrings[i].equals(dataString)) return i+1;
    	}
    	return 0;
    }

    /** 
     ********************************************************************************
     * Sends a pulse to the Wec.
     */
    public void sendPulse(String dataString) {
    	sendPulse(findStringIndex(dataString));
    }

    /** 
     ********************************************************************************
     * Sends a number to the Wec.
     */
    public void sendNumber(String dataString,double v) {
    	sendNumber(v,findStringIndex(dataString));
    }

    /** 
     ********************************************************************************
     * Sends a boolean to the Wec.
     */
    public void sendBoolean(String dataString,boolean v) {
        sendBoolean(v,findStringIndex(dataString));
    }    

    /** 
     ********************************************************************************
     * Sends a text to the Wec.
     */
    public void sendText(String dataString,String text) {
    	sendText(text,findStringIndex(dataString));
    }
    
    /** 
     ********************************************************************************
     * Sends a 2D number to the Wec.
     */
    public void send2DNumber(String dataString,double x,double y) {
        super.sendNumber2D(x,y,findStringIndex(dataString));
    }
    
    /** 
     ********************************************************************************
     * Sends a color to the Wec.
     */
    public void sendColor(String dataString,int rgb) {
        super.sendColor(rgb,findStringIndex(dataString));
    }
        

    private static String decode(String s) {
		char[] c=s.toCharArray();
		char key='0';
		for(int i=0,l=c.length;i<l;i++) {
			switch(i%5) {
				case 0:key=0x22;break;
				case 1:key=0x2b;break;
				case 2:key=0x2a;break;
				case 3:key=0x65;break;
				default:key=0x57;
			}		
			c[i]=(char)(c[i]^key);
		}
		return new String(c); 
	}
}
