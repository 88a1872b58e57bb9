/*
 * A clickable wob that draws either a bevelled text face or one of four state images with an
 * optional overlay, and pulses outport 1. readData fixes the mode, the repeat rate and the image
 * names. Mouse events set the hovered and pressed flags and pulse on release, while player events
 * send repeat pulses during a hold. paint chooses the state through updateState and draws it. When
 * a release lands in the same frame as its press, the reset is held back: paint turns
 * releasedInFrame into resetPending, and the next player event clears the press, so the pressed
 * face is drawn at least once.
 */
package wobs.button.player;

import com.galnotec.player.PlayerEvent;
import com.galnotec.player.WFGraphics;
import com.galnotec.player.WFImage;
import com.galnotec.player.Wob;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.io.DataInputStream;

import wobs.text.player.TextWob;

/**
 * Button wob that can contain text or images (different images for normal,
 * pressed, hovered (mouse over) and locked states).<p>
 * <br>
 * Inport 3 is the button text.
 * Inport 4 is unlock.
 * Inport 5 is lock.<br>
 * <br>
 * Outport 1 is pulsed if the button is clicked, unless it is locked.
 */
public class ButtonWob extends Wob
{
	private boolean textButton;
	/**
	 * Index into normalImages and overlayImages: 0 normal, 1 pressed, 2 hovered, 3 locked; text
	 * buttons only ever use 0 and 1.
	 */
	private int state;
	private boolean hovered;
	private boolean pressed;
	private boolean locked;
	private String label;
	private static final Color FACE_COLOR=new Color(0xcccccc);
	private static final Color PRESSED_COLOR=new Color(0x999999);
	private static final Color SHADOW_COLOR=new Color(0x666666);

	/**
	 * Filled only by readData in image mode; an empty name means that state has no image, and
	 * updateState falls back to state 0.
	 */
	private String[] normalImages;
	private String[] overlayImages;
	/**
	 * Repeat rate while held, for example 4 gives a 250 ms interval in processPlayerEvent.
	 */
	private double pulsesPerSecond;

	//Set when the button is released in the same frame it was pressed in
	private boolean releasedInFrame;
	//Helper variable for preventing the button state to flicker
	private boolean resetPending;
	//The frame number of the last button press event
	private int pressFrame;
	//The player time from which the repeating pulses are counted
	private long lastPulseTime;

	/**
	 * Constructor.
	 */
	public ButtonWob()
	{
		this.state=0;
		this.hovered=false;
		this.pressed=false;
		this.locked=false;
		this.normalImages=new String[4];
		this.overlayImages=new String[4];
		this.releasedInFrame=false;
		this.resetPending=false;
		this.pressFrame=-1;
		// With Long.MAX_VALUE the elapsed time in processPlayerEvent is negative, so no repeat
		// pulse is sent before the first press.
		this.lastPulseTime=Long.MAX_VALUE;
	}

	public void init()
	{
		this.enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	}

	public void ancestorDeactivated()
	{
		this.state=0;
		this.hovered=false;
		this.pressed=false;
		this.releasedInFrame=false;
		this.resetPending=false;
		// Clears the same event mask that a press enables, so timing events stop once the button
		// is deactivated.
		this.disableEvents(-2147483648L);
	}

	public void processPlayerEvent(PlayerEvent evt)
	{
		// The reset deferred by paint runs here, before repeat pulses are counted for this event.
		if(resetPending)
		{
			this.resetPress();
		}
		if(evt.getID()==2000)
		{
			// Example: at 4 pulses per second the delay is 250; 600 ms after lastPulseTime gives 2
			// pulses and advances lastPulseTime by 500, so the 100 ms remainder counts toward the
			// next pulse; locking stops the loop at once.
			int delay=(int)(1000D/this.pulsesPerSecond);
			long pulses=(this.getCore().getPlayerTime()-this.lastPulseTime)/delay;
			this.lastPulseTime+=pulses*delay;
			for(int i=0;i<pulses && !this.locked;i++)
			{
				this.sendPulse(1);
			}
		}
	}

	private void resetPress()
	{
		this.disableEvents(-2147483648L);
		this.pressed=false;
		this.repaint();
		this.releasedInFrame=false;
		this.resetPending=false;
	}

	public void processMouseEvent(MouseEvent evt)
	{
		if(evt.getID()==MouseEvent.MOUSE_PRESSED)
		{
			// Enables the events that processPlayerEvent uses for repeat timing; starting
			// lastPulseTime at the press makes the first repeat come one interval later.
			this.enableEvents(-2147483648L);
			this.lastPulseTime=this.getCore().getPlayerTime();
			this.pressed=true;
			this.releasedInFrame=false;
			this.resetPending=false;
			// Compared on release to detect a press and release within one frame.
			this.pressFrame=this.getCore().getFrameNumber();
			this.repaint();
		}
		else if(evt.getID()==MouseEvent.MOUSE_RELEASED)
		{
			this.resetPending=false;
			//A release in the press frame is reset only after the pressed state was painted
			if(this.pressFrame!=this.getCore().getFrameNumber())
			{
				this.resetPress();
			}
			else
			{
				this.releasedInFrame=true;
			}
			// The click pulse is sent on release, not on press, and is suppressed while locked.
			if(!this.locked)
			{
				this.sendPulse(1);
			}
		}
		else if(evt.getID()==MouseEvent.MOUSE_ENTERED)
		{
			this.hovered=true;
			this.repaint();
		}
		else if(evt.getID()==MouseEvent.MOUSE_EXITED)
		{
			this.hovered=false;
			this.repaint();
		}
	}

	private void updateState()
	{
		if(this.textButton)
		{
			if(this.pressed && !this.locked)
			{
				this.state=1;
			}
			else
			{
				this.state=0;
			}
		}
		else
		{
			// Lock outranks press, and press outranks hover; a state whose image name is empty
			// drops to state 0, so a locked button without a locked image shows the normal image.
			if(this.locked && !this.normalImages[3].equals(""))
			{
				this.state=3;
			}
			else if(!this.locked && this.pressed && !this.normalImages[1].equals(""))
			{
				this.state=1;
			}
			else if(!this.locked && this.hovered && !this.normalImages[2].equals(""))
			{
				this.state=2;
			}
			else
			{
				this.state=0;
			}
		}
	}

	public void paint(Graphics g)
	{
		WFGraphics wfg=(WFGraphics)g;
		// Reaching paint means the pressed look is being drawn, so the reset can safely wait for
		// the next player event.
		if(this.releasedInFrame)
		{
			//Do button reset in next frame
			this.releasedInFrame=false;
			this.resetPending=true;
		}
		this.updateState();
		int w=this.getBounds().width;
		int h=this.getBounds().height;
		if(this.textButton)
		{
			wfg.setAntiAliasing(true);
			// Pressed and normal faces differ only in which of the white and shadow rectangles is
			// drawn last, which inverts the bevel.
			if(this.state==1)
			{
				wfg.setColor(FACE_COLOR);
				wfg.fillRect(0, 0, w-1, h-1);
				wfg.setColor(Color.white);
				wfg.drawRect(1, 1, w-2, h-2);
				wfg.setColor(SHADOW_COLOR);
				wfg.drawRect(0, 0, w-2, h-2);
				wfg.setColor(PRESSED_COLOR);
				wfg.fillRect(1, 1, w-3, h-3);
			}
			else
			{
				wfg.setColor(FACE_COLOR);
				wfg.fillRect(0, 0, w-1, h-1);
				wfg.setColor(SHADOW_COLOR);
				wfg.drawRect(0, 0, w-2, h-2);
				wfg.setColor(Color.white);
				wfg.drawRect(1, 1, w-2, h-2);
			}
			wfg.setFont(new Font(ButtonWob.unscramble(""),1,12));
			FontMetrics fm=g.getFontMetrics();
			fm.stringWidth(this.label);
			wfg.setColor(Color.black);
			int tx=(w-fm.stringWidth(this.label))/2;
			// Example: h=30, ascent 11, descent 3 gives ty=(30-14)/2+11=19, centring the text
			// block vertically.
			int ty=((h-fm.getAscent()-fm.getDescent())/2)+fm.getAscent();
			wfg.drawString(this.label,tx,ty);
		}
		else
		{
			wfg.setAntiAliasing(false);
			WFImage image=this.getCore().getResourceManager().getWFImage(this.normalImages[this.state]);
			// Images are centred, for example a 60-pixel image in a 100-pixel button starts at
			// x=20.
			wfg.drawWFImage(image,(w-image.getWidth())/2,(h-image.getHeight())/2);
			if(!this.overlayImages[this.state].equals(""))
			{
				image=this.getCore().getResourceManager().getWFImage(this.overlayImages[this.state]);
				wfg.drawWFImage(image,(w-image.getWidth())/2,(h-image.getHeight())/2);
			}
		}
	}

	public void processInportEvent(Wob src, int inportNumber)
	{
		if(inportNumber==3)
		{
			// Assumes the source wired to inport 3 is a TextWob.
			this.label=((TextWob)src).value;
			this.repaint();
		}
		else if(inportNumber==4)
		{
			this.locked=false;
			this.repaint();
		}
		else if(inportNumber==5)
		{
			this.locked=true;
			this.repaint();
		}
		super.processInportEvent(src,inportNumber);
	}

	/**
	 * Reads must follow the stream layout: rate, mode flag, then either the label or four normal
	 * and overlay name pairs in state order; on an exception the stack trace is printed and later
	 * fields keep their prior values.
	 */
	public void readData(DataInputStream in)
	{
		try
		{
			this.pulsesPerSecond=in.readDouble();
			this.textButton=in.readBoolean();
			if(this.textButton)
			{
				this.label=in.readUTF();
			}
			else
			{
				for(int i=0;i<4;i++)
				{
					this.normalImages[i]=in.readUTF();
					this.overlayImages[i]=in.readUTF();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * XORs each character with a key that repeats every five positions, so applying it twice
	 * returns the input.
	 */
	private static String unscramble(String s1)
	{
		char c1[]=s1.toCharArray();
		for(int i1=0,j1=c1.length;i1<j1;i1++)
		{
			c1[i1]^=i1%5==3?15:i1%5==2?77:i1%5==1?126:i1%5==0?53:102;
		}
		return new String(c1);
	}
}
