/*
 * A slider component that holds a numeric value between minimum and maximum. The value is set from
 * mouse clicks and drags, from number inputs on ports 1 to 3, or from the stored data read by
 * readData. Each value change goes through setValue, which clamps it and snaps it to step; the
 * result is then passed to sendNumber on port 1 and repainted. paint stretches the track image
 * across the component and places the thumb image in proportion to the value. dragTo inverts that
 * mapping using thumbImage, which only loadImages (called from paint) sets.
 */
package wobs.slider.player;

import com.galnotec.player.WfGraphics;
import com.galnotec.player.WfImage;
import com.galnotec.player.Wob;

import java.awt.AWTEvent;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.io.DataInputStream;

import wobs.number.player.NumberWob;

public class SliderWob extends Wob {

	private boolean horizontal;
	private double minimum=0;
	private double maximum=100;
	private double step=0;
	private double value;
	private WfImage trackImage=null,thumbImage=null;
    private String submitName=null;
	
    public void init() {
       enableEvents(AWTEvent.MOUSE_EVENT_MASK
    		   |AWTEvent.MOUSE_MOTION_EVENT_MASK);
       sendNumber(value, 1);
    }
    public String getSubmitName() {
    	return submitName;
    }

    public String[] getSubmitValues() {
    	// The value is sent as Java's decimal text of the double, so 40 is submitted as 40.0.
    	return new String[] {value+""};
    }

 	public void processMouseEvent(MouseEvent me) {
  		if (me.getID()==MouseEvent.MOUSE_CLICKED) dragTo(me.getX(),me.getY());
   }
 
    public void processMouseMotionEvent(MouseEvent me) {
   		if (me.getID()==MouseEvent.MOUSE_DRAGGED) dragTo(me.getX(),me.getY());
   }

   private void setValue(double val) {
   		double nextval;
   		// Clamps for either order of the bounds, so a maximum below minimum gives a reversed
   		// slider. The negated comparisons also send NaN to the first bound tested: with 0..100,
   		// NaN becomes 100.
   		if (minimum<maximum) {
   			if (!(val<=maximum)) nextval=maximum;
   			else if (!(val>=minimum)) nextval=minimum;
   			else nextval=val;
   		} else {
   			if (!(val<=minimum)) nextval=minimum;
   			else if (!(val>=maximum)) nextval=maximum;
   			else nextval=val;   			
   		}
		if (step!=0) {
			// snap to the nearest step counted from minimum
			if (minimum<maximum) nextval+=step/2;
			else nextval-=step/2;
            // Subtracting the remainder counted from minimum rounds to the nearest step. With
            // 0..100 and step 10, 37 becomes 42 and then 40. Reversed as 100..0, 37 becomes 32,
            // and (32-100)%10 is -8, giving 40.
            nextval-=(nextval-minimum)%step;
		}
   		value= nextval;
  	}
   
	private void dragTo(int x,int y) {
		if (horizontal) {
			int ws=thumbImage.getWidth();
			// Centers the thumb on the pointer and clamps it to its travel. With width 200 and a
			// 20 pixel thumb, x 110 gives 100, so on 0..100 the value is 100*100/180, about 55.6.
			x-=ws/2;
			if (x<=0) x=0;
   			else if (x>=getSize().width-ws) x=getSize().width-ws;
   			setValue(minimum+x*(maximum-minimum)/(getSize().width-ws));
		} else {
			int hs=thumbImage.getHeight();
			y-=hs/2;
			if (y<=0) y=0;
			else if (y>=getSize().height-hs) y=getSize().height-hs;
			// Vertical sliders put maximum at the top, so y 0 maps to maximum.
			setValue(maximum-y*(maximum-minimum)/(getSize().height-hs));
		}
        sendNumber(value, 1);
        repaint();
	}

	private void loadImages() {
		if (trackImage==null) trackImage=getResourceById("1").getWfImage();
		if (thumbImage==null) thumbImage=getResourceById("2").getWfImage();
   	}
   	
    public void paint(Graphics gg) {
    	int sw, sp;
    	double ss,se;
        WfGraphics g=(WfGraphics)gg;
        loadImages();
		if (horizontal) {
			ss=(getSize().height-trackImage.getHeight())/2.0;
			se=ss+trackImage.getHeight();
    		if (trackImage.getWidth()==getSize().width)
    			g.drawWfImage(trackImage,0,ss);
			else {
				// Keeps the two end pieces of the track unscaled and stretches a one pixel slice
				// from the image center between them. Width 300 with a 100 pixel image draws 0-50
				// and 250-300 from source 0-50 and 50-100, and fills the middle from 50-51. Width
				// 60 sets sp to 30, so the ends meet and no middle is drawn.
				sw=Math.min(getSize().width/2,trackImage.getWidth()/2);
				sp=getSize().width-sw;
				if (getSize().width<trackImage.getWidth()) sp=sw;
				g.drawWfImage(trackImage,0,ss,
						sw,se,
						0,0,
						sw,trackImage.getHeight(),100);
				g.drawWfImage(trackImage,
						sp,ss,
						getSize().width,se,
						trackImage.getWidth()-(getSize().width-sp),0,
						trackImage.getWidth(),trackImage.getHeight(),100);
				if (getSize().width>trackImage.getWidth())
					g.drawWfImage(trackImage,
						sw,ss,
						sp,se,
						trackImage.getWidth()/2.0,0,
						trackImage.getWidth()/2.0+1,trackImage.getHeight(),100);
			}
		} else {
			ss=(getSize().width-trackImage.getWidth())/2.0;
			se=ss+trackImage.getWidth();
    		if (trackImage.getHeight()==getSize().height)
    			g.drawWfImage(trackImage,ss,0);
    		else {
				sw=Math.min(getSize().height/2,trackImage.getHeight()/2);
				sp=getSize().height-sw;
				if (getSize().height<trackImage.getHeight()) sp=sw;
				g.drawWfImage(trackImage,ss,0,
						se,sw,
						0,0,
						trackImage.getWidth(),sw,
						100);
				g.drawWfImage(trackImage,
						ss,sp,
						se,getSize().height,
						0,trackImage.getHeight()-(getSize().height-sp),
						trackImage.getWidth(),trackImage.getHeight(),100);
				if (getSize().height>trackImage.getHeight())
					g.drawWfImage(trackImage,
							ss,sw,
							se,sp,
							0,trackImage.getHeight()/2.0,
							trackImage.getWidth(),trackImage.getHeight()/2.0+1,100);
   			}
    	}
	    sw=0;
	    sp=0;
    	if (horizontal) {
    		// The thumb offset is the value's fraction of the range times the free travel, which
    		// is the inverse of dragTo.
    		sw=(int)((value-minimum)*(getSize().width-thumbImage.getWidth())/(maximum-minimum));
    		sp=(getSize().height-thumbImage.getHeight())/2;
    	} else {
    		sw=(getSize().width-thumbImage.getWidth())/2;
    		sp=(int)((maximum-value)*(getSize().height-thumbImage.getHeight())/(maximum-minimum));
    	}
    	
    	g.drawWfImage(thumbImage,sw,sp);
    }

    public void processInportEvent(Wob source,int port) {
		if (port==1) {
            setValue(((NumberWob)source).getValue());
            sendNumber(value, 1);
            repaint();
        } else if (port==2) {
            // Ports 2 and 3 change only the bounds; the current value is not reclamped or
            // repainted until the next update.
            minimum=((NumberWob)source).getValue();
        } else if (port==3) {
            maximum=((NumberWob)source).getValue();
        }
        super.processInportEvent(source,port);
    }

    public void readData(DataInputStream in) {
    	try {
    		horizontal=in.readBoolean();
    		minimum=in.readDouble();
    		maximum=in.readDouble();
    		// The initial value is clamped before step is read, so it is not snapped to the stored
    		// step.
    		setValue(in.readDouble());
    		step=in.readDouble();
    		submitName=in.readUTF();
    		// An empty name is kept as null, which getSubmitName then returns.
    		if (submitName.equals("")) submitName=null;
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    }
}
