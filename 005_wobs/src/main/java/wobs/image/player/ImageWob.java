/*
 * Draws a loaded bitmap into the wob's target rectangle in one of four layouts and passes the
 * result on to other wobs. readData must run first, because it sets the layout, the flags, the
 * rotation and the core variable that can pick an external image. renderPreparations watches that
 * variable and drops the image when its value changes. paint then reloads the image through cip,
 * works out the source and destination rectangles, applies an alpha mask from the image received
 * on inport 2, and draws. Inport 3 renders the same picture off-screen and sends it out on port 1.
 */
package wobs.image.player;

import com.galnotec.player.PlayerTools;
import com.galnotec.player.WFGraphics;
import com.galnotec.player.WFImage;
import com.galnotec.player.Wob;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.PrintStream;

import wobs.number.player.NumberWob;
import wobs.scene.player.SceneWob;

public class ImageWob extends Wob
{
	/**
	 * Null until cip loads it, and set back to null whenever the external name changes, so the
	 * next paint reloads it.
	 */
	private WFImage image;
	private int imageWidth;
	private int imageHeight;
	private boolean opaque;
	private boolean antiAliasing=true;
	public String externalImageName;
		
	/**
	 * 0 fits the image and keeps its aspect ratio, 2 frames it (crops or centres without scaling),
	 * and 3 tiles it; any other value maps the whole image onto the whole target.
	 */
	public int applyMethod;

	private String imageVariable;

	/**
	 * Reused on every paint: destBounds holds x, y, width and height in target coordinates, and
	 * sourceRect is the pixel area taken from the image.
	 */
	private Rectangle sourceRect = new Rectangle();
	double[] destBounds = new double[4];

	//-------------------------------------------
	// Initiation
	//-------------------------------------------

	public void init()
	{
	}

	public void ancestorDeactivated()	{super.ancestorDeactivated();}

	//-------------------------------------------
	// Benchmark
	//-------------------------------------------

	public int getMemoryUsage()
	{
		int usage=0;

		// The result is zero while no image is loaded.
		if (image!=null) usage+=image.getMemoryUsage();

		return usage;
	}

	public void printMemoryUsageInfo(PrintStream s)
	{
		String str=decode("");
		// Divides bytes by 1024*1024, so 2097152 bytes shows as 2 before the decimals are cut to
		// three.
		if (image!=null) str+=PlayerTools.cutDecimals((double)image.getMemoryUsage()/(1024.0*1024),3);
		str+=decode("");
		s.println(str);
	}
	

	//-------------------------------------------
	// Methods
	//-------------------------------------------

	public void renderPreparations()
	{
		super.renderPreparations();

		// Only a wob bound to a core variable can switch images at run time; a null or unchanged
		// value keeps the current image.
		if (!imageVariable.equals(""))
		{
			String newName=(String)getCore().getVariable(imageVariable);
			if (newName!=null && !newName.equals(externalImageName))
			{
				externalImageName=newName;
				image=null;
				repaint();
			}
		}
	}

	//-------------------------------------------
	// Methods
	//-------------------------------------------


	public void cip()
	{
		// Pause the core to generate the pixels frame by frame
		getCore().pause(true);

		// The image counts as external only while the variable has a value right now; otherwise
		// the wob's own embedded image is used.
		boolean external=!imageVariable.equals("") && (String)getCore().getVariable(imageVariable)!=null;

		if (external) // external image
			image=getCore().getResourceManager().getWFImage(decode("")+externalImageName);
		else // internal image
			image=getWFImage("");

		if (image==null)
		{
			// The core must be resumed on this early exit as well, or it would stay paused.
			getCore().pause(false);
			return;
		}

		imageWidth=image.getWidth();
		imageHeight=image.getHeight();

		if (opaque) // Set all pixels in image to opaque
		{
			int[] pixels=image.getPixels();
			int size=pixels.length;
			for (int i=0;i<size;i++)
				pixels[i]=(pixels[i]>>>24)|0xFF000000;
		}

		getCore().pause(false);
	}

	public void paint(Graphics g)
	{
		WFGraphics wfg=(WFGraphics)g;

		// Loads on demand; if loading still fails, nothing is drawn.
		if (image==null) cip();
		if (image==null) return;

		// Get proper destBounds

		destBounds[0]=0;
		destBounds[1]=0;
		destBounds[2]=getTargetRectangle().getWidth();
		destBounds[3]=getTargetRectangle().getHeight();

		sourceRect.setBounds(0,0,imageWidth,imageHeight);

		// Compares aspect ratios by cross-multiplying. A relatively wider image fills the width
		// and is centred vertically; otherwise it fills the height and is centred horizontally.
		// For a 100x50 image in a 200x200 target, the height becomes 50*(200/100)=100 and the top
		// offset is (200-100)/2=50.
		if (applyMethod==0) // Fit, keeping aspect ratio
		if (imageWidth*getBounds().height>=imageHeight*getBounds().width)
		{
			double height=imageHeight*(getTargetRectangle().getWidth()/imageWidth);
			// At least one unit, so an extreme aspect ratio never gives an empty destination.
			height=Math.max(1,height);
			destBounds[1]=((double)getTargetRectangle().getHeight()-height)/2.0;
			destBounds[3]=height;
		}
		else
		{
			double width=imageWidth*(getTargetRectangle().getHeight()/imageHeight);
			width=Math.max(1,width);
			destBounds[0]=((double)getTargetRectangle().getWidth()-width)/2.0;
			destBounds[2]=width;
		}
		else if (applyMethod==2) // Frame
		{
			// There is no scaling here: the source is clipped to the bounds. With bounds 80 wide
			// and an image 100 wide, the source x is (100-80)/2=10; with bounds 120 wide, the
			// destination x moves by (120-100)/2=10 instead.
			sourceRect=new Rectangle(0,0,Math.min(getBounds().width,imageWidth),Math.min(getBounds().height,imageHeight));

			destBounds[2]=sourceRect.width;
			destBounds[3]=sourceRect.height;

			if (getBounds().width<imageWidth) sourceRect.x=
			(imageWidth-getBounds().width)/2;
			else destBounds[0]+=(getBounds().width-imageWidth)/2;

			if (getBounds().height<imageHeight) sourceRect.y=(imageHeight-getBounds().height)/2;
			else destBounds[1]+=(getBounds().height-imageHeight)/2;
		}

		// This is the image stored through inport 2; once its pixels exist, it sets this image's
		// alpha from its blue channel.
		WFImage ref=getImageRef(0);

		wfg.setAntiAliasing(antiAliasing);

		if (ref!=null && ref.pixelsInitiated())
			image.setAlphaFromBlueMask(ref);

		// Tiling covers the bounds directly and ignores the rectangles computed above.
		if (applyMethod==3) // Tile
			wfg.drawTiledWFImage(image,0,0,getBounds().width,getBounds().height,100);
		else
			wfg.drawWFImage(image,destBounds[0],destBounds[1],destBounds[0]+destBounds[2],destBounds[1]+destBounds[3],sourceRect.x,sourceRect.y,sourceRect.x+sourceRect.width,sourceRect.y+sourceRect.height,100);
	}

	//-------------------------------------------
	// Events and data
	//-------------------------------------------

	public void processInportEvent(Wob object, int inport)
	{
		super.processInportEvent(object,inport);

		if (inport==1) // Recieved a new number
		{
			// The angle arrives in degrees and is negated into radians, so 90 becomes -π/2, the
			// same conversion that readData uses.
			double newAngle=-((NumberWob)object).value*Math.PI/180.0;
			if (newAngle!=getTargetRectangle().getAngle())
			{
				// repaint runs on each side of the change, once under the old angle and once under
				// the new one.
				repaint();
				getTargetRectangle().setAngle(newAngle);
				repaint();
			}
		}
		else if (inport==2) // Incoming image
		{
			addRef(0,object);
			repaint();
		}
		else if (inport==3) // Send out rendered image
		{
			if (image==null) cip();
			if (image!=null)
			{
				// An off-screen canvas the size of the wob, filled with an opaque colour before
				// paint draws onto it.
				WFImage out=new WFImage(getSize().width,getSize().height,getCore(),1);
				out.fill(0xFF0000FF);
				paint(out.getGraphics());

				SceneWob scene=new SceneWob(getCore(),out,b(),decode(""));
				send(scene,1);
			}
		}
	}

	public void readData(DataInputStream i)
	{
		try
		{
			// The stream order is fixed: one byte for the layout mode, then the opaque flag, the
			// antialiasing flag, the variable name, and the rotation in degrees as a float.
			applyMethod=i.read();
			opaque=i.readBoolean();
			antiAliasing=i.readBoolean();

			imageVariable=i.readUTF();
			double angle=i.readFloat();
			getTargetRectangle().setAngle(-angle*Math.PI/180.0);
		}
		catch (Exception e)
		{
			// A failed read is only printed; fields read before the failure keep their new values.
			e.printStackTrace();
		}

	}

	// XOR-decodes a stored string with a repeating five-value key
	private static String decode(String s)
	{
		char[] chars=s.toCharArray();
		int length=chars.length;
		for (int i=0;i<length;i++)
		{
			int key;
			switch (i%5)
			{
				case 0: key=32; break;
				case 1: key=96; break;
				case 2: key=70; break;
				case 3: key=110; break;
				default: key=42; break;
			}
			chars[i]=(char)(chars[i]^key);
		}
		return new String(chars);
	}
}
