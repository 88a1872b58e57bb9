package wobs.imagearray.player;

import com.galnotec.player.PlayerTools;
import com.galnotec.player.WfGraphics;
import com.galnotec.player.WfImage;
import com.galnotec.player.Wob;

import java.awt.Event;
import java.awt.Graphics;
import java.io.DataInputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

import wobs.number.player.NumberWob;

public class ImageArrayWob extends Wob {
	
	private int currentIndex = 0;
	
	private int nextIndex = 0;
	
	private int duration;
	
	private long startTime;
	
	private String[] imageNames;
	
	private boolean idle = true;
	
	private Hashtable imageCache = new Hashtable();
	
	
	public int getMemoryUsage() {
		int ret = 0;
		
		for (Enumeration e = imageCache.elements(); e.hasMoreElements();) {
			ret += ((WfImage)e.nextElement()).getMemoryUsage();
		}
		return ret;
	}
		
	public void printMemoryUsageInfo(java.io.PrintStream stream) {
		for (Enumeration e = imageCache.keys(); e.hasMoreElements();) {
			String img = (String)e.nextElement();
			double size = (double)((WfImage)imageCache.get(img)).getMemoryUsage() / (1024 * 1024);
			stream.println(img + decodeString("") + PlayerTools.cutDecimals(size, 3) + decodeString(""));
		}
	}
	
	private final WfImage loadImage(int index) {
		String name = imageNames[index];
		
		WfImage img = (WfImage)imageCache.get(name);
		
		if (img == null) {			
			getCore()._pause(true);
			
			img = getCore()._getResourceManager().getWFImage(name);
			imageCache.put(name, img);
			
			getCore()._pause(false);
		}
		
		return img;
	}
	
	/**
	 * Internal paint routine for Wobs.
	 * @param graphics	The WfGraphics object to be used for painting.
	 */
	
	public void paint(Graphics graphics) {
		WfGraphics g = (WfGraphics)graphics;
		
		boolean idleEvent = false;
		
		if (imageNames.length < 1) {
			return;
		}
		
		long totalTime = System.currentTimeMillis() - startTime;
		WfImage currentIm = null;
		WfImage nextIm = null;
		
		if (idle) {
			currentIm = loadImage(currentIndex);
		} else {
			if (totalTime >= duration) {
				// Time for next image!

				idle = true;
				idleEvent = true;
				
				currentIndex = nextIndex;
				currentIm = loadImage(currentIndex);
				
			} else {
				currentIm = loadImage(currentIndex);
				nextIm = loadImage(nextIndex);
			}
		}
		
		WfImage mask = _getImageRef(0);
		
		if (nextIm != null) {
			double alpha = 100 * ((double)totalTime / (double)duration);
							
			if (mask != null) {
				currentIm.setAlphaFromBlueMask(mask);
			}
			
			g.drawWfImage(currentIm, 0, 0, getBounds().width, getBounds().height,
						0, 0, currentIm.getWidth(), currentIm.getHeight(), 100 - alpha);
			
			alpha = Math.max(0, Math.min(100.0, alpha));
			
			if (mask != null) {
				nextIm.setAlphaFromBlueMask(mask);
			}			
			
			g.drawWfImage(nextIm, 0, 0, getBounds().width, getBounds().height,
					0, 0, nextIm.getWidth(), nextIm.getHeight(), alpha);
		} else {
			if (mask != null) {
				currentIm.setAlphaFromBlueMask(mask);
			}			

			g.drawWfImage(currentIm, 0, 0, getBounds().width, getBounds().height);
		}
		
		// Send the pulse event if we just finished with showing the
		// next image.
		if (idleEvent) {
			sendPulse(1);
		}
	}
	
	/**
	 * Internal system event routine for Wobs. 
	 * @param ev	The system event to process.
	 */
	
	public void _handleSysEv(Event ev) {
		if (!idle) {
						
			// We are in the business
			// -> we have to paint...

			repaint();
		} else {
			_disableSysEv(0);
		}
	}
	
	
	public void showImg(int index) {
		if (index == currentIndex || index < 0 || index >= imageNames.length) {
			return;
		}
		
		// If we are in the process of changing one image into
		// another, we should set the unfinished image to
		// be the first one (currentIndex) and direct to the
		// next one (nextIndex)...
		
		currentIndex = nextIndex;
		nextIndex = index;		
		idle = false;
		startTime = System.currentTimeMillis();
		
		// we need is to tell the system that our GFX
		// need update -> call repaint.
		
		repaint();
		_enableSysEv(0);
	}
	
	/**
	 * Routine for processing the incoming inport events. 
	 * Can be overridden to provide custom behavior.
	 * IMPORTANT: always call the original processInportEvent()
	 * @param prov	The event source.
	 * @param inportID  The inportID.
	 */
	
	public void processInportEvent(Wob prov, int inportID) {
		if (inportID == 0) {
			// tell the system that ever and always want to 
			// tap reference #0!
			_addRef(0, prov);
			repaint();
			
		} else if (inportID == 1) {
			// showImage-connection
			NumberWob nw = (NumberWob)prov;
			int index = (int)nw._value;
			showImg(index);
		}
		super.processInportEvent(prov, inportID);
	}
	
	
	/**
	 * Method for reading in the custom data.<br>
	 * <b>FOR INTERNAL USE ONLY!</b>
	 */
	
	public void readData(DataInputStream in) {
		try {
			int size = in.readInt();
			imageNames = new String[size];
			for (int i = 0; i < size; i++) {
				imageNames[i] = in.readUTF();
			}
			duration = in.readInt();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String decodeString(final String s) {
		char c[] = s.toCharArray();
		int len = c.length;
		for(int i = 0; i < len; i++) {
			char cc = c[i];
			switch(i % 5) {
				case 0:
					cc ^= (char)0x55;
					break;
				case 1:
					cc ^= (char)0x2b;
					break;
				case 2:
					cc ^= (char)0x1d;
					break;
				case 3:
					cc ^= (char)0x6f;
					break;
				default:
					cc ^= (char)0x19;
					break;
		   }
		   c[i] = cc;
	   }
		return new String(c);
	}
}
