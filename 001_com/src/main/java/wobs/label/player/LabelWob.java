package wobs.label.player;

import com.galnotec.player.WfGraphics;
import com.galnotec.player.WfImage;
import com.galnotec.player.Wob;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.DataInputStream;

import wobs.text.player.TextWob;

public class LabelWob extends Wob {
	private String text;
	private WfImage cached;
	private int w,h;
	private static final Color BACKGROUND=new Color(0xCCCCCC);
	
	public void init() {
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
		w=getBounds().width;
		h=getBounds().height;
	}

	private WfImage renderImage() {
		Image image=getCore().getDisplay()._createImage(w,h);
		Graphics g=image.getGraphics();
		// clear the canvas to a background color
		g.setColor(BACKGROUND);
		// fill the background
		g.fillRect(0, 0, w, h);		               
		// draw the string
		drawText(g);
		// make pixels from image
		int[] pixels=new int[w*h];
		PixelGrabber pgr=new PixelGrabber(image,0,0,w,h,pixels,0,w);
		try {
			pgr.grabPixels();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new WfImage(pixels,w,h,getCore(),1);
	}

    private void drawText(Graphics g){
		// set font and measure the text
	    g.setFont(new Font(decode(""),Font.BOLD,12));
	    // get font metrics so we know how big the text is
	    FontMetrics m=g.getFontMetrics();
	    // get the width of the text
	    m.stringWidth(text);
	    // set to black and draw at the center of the canvas, given the width
	    g.setColor(Color.black);
	    int x=(w-m.stringWidth(text))/2;
	    int y=(h-m.getAscent()-m.getDescent())/2+m.getAscent();
	    g.drawString(text,x,y);
	}
	
	public void paint(Graphics g) {
		WfGraphics gr=(WfGraphics)g;    	
		if(cached==null) {
			cached=renderImage();
		}
		gr.drawWfImage(cached,0.0,0.0);
	}
    
    public void processInportEvent(Wob wob,int portId) {
    	if(portId==3) {
    		text=((TextWob)wob)._value;
    		cached=null;
    		repaint();
    	}
    	super.processInportEvent(wob,portId);
    }
    
    public void readData(DataInputStream inputStream) {
    	try {
    		text=inputStream.readUTF();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}    	
    }

	private static String decode(String s) {
		char[] c=s.toCharArray();
		char key='0';
		for(int i=0,l=c.length;i<l;i++) {
			switch(i%5) {
				case 0:key=0x5F;break;
				case 1:key=0x49;break;
				case 2:key=0x7D;break;
				case 3:key=0x74;break;
				default:key=0x26;
			}		
			c[i]=(char)(c[i]^key);
		}
		return new String(c); 
	}


}
