/*
 * Draws a bitmap into the wob's target rectangle by fitting, cropping, tiling or stretching it,
 * with optional rotation and an optional alpha mask taken from another wob. cip loads the image
 * lazily on first paint, either from the resource named by a core variable or from the wob's own
 * image. renderPreparations drops the loaded image when that variable changes, so the next paint
 * reloads it. Inport 1 sets the rotation, inport 2 sets the mask source, and inport 3 renders the
 * wob into a new image and sends it on outport 1 inside a SceneWob.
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

/**
 * Binary resource image wob.
 */
public class ImageWob extends Wob
{
	/**
	 * Stays null until cip succeeds; a null image makes paint try loading again.
	 */
	private WFImage image;
	private int imageWidth;
	private int imageHeight;
	//Alpha mask
	private boolean opaque;
	private boolean antiAlias=true;
	public String externalImageName;
	public int applyMethod;
	private String variableName;
	private Rectangle sourceRect=new Rectangle();
	/**
	 * x, y, width and height of the drawing area, rebuilt on every paint.
	 */
	double[] destCoords=new double[4];


	public void init()
	{
	}

	public void ancestorDeactivated()
	{
		super.ancestorDeactivated();
	}

	/**
	 * Counts only the loaded image, so the result is 0 before loading.
	 */
	public int getMemoryUsage()
	{
		int mem=0;
		if(this.image!=null)
		{
			mem+=this.image.getMemoryUsage();
		}
		return mem;
	}

	public void printMemoryUsageInfo(PrintStream ps)
	{
		// The image's memory usage is divided by 1048576 (2^20) and cut to three decimals.
		ps.println(unscramble("")+(this.image!=null?""+PlayerTools.cutDecimals(this.image.getMemoryUsage()/1048576D,3):"")+unscramble(""));
	}

	public void renderPreparations()
	{
		super.renderPreparations();
		// Only a changed name clears the image, so an unchanged variable never forces a reload.
		if(!this.variableName.equals(""))
		{
			String imageName=(String)this.getCore().getVariable(this.variableName);
			if(imageName!=null && !imageName.equals(this.externalImageName))
			{
				this.externalImageName=imageName;
				this.image=null;
				this.repaint();
			}
		}
	}

	public void cip()
	{
		// The core stays paused while loading; both exits of this method call pause(false).
		this.getCore().pause(true);
		boolean variableIsOk=false;
		if(!this.variableName.equals(""))
		{
			String imageName=(String)this.getCore().getVariable(this.variableName);
			if(imageName!=null)
			{
				variableIsOk=true;
			}
		}
		if(variableIsOk)
		{
			// The variable path uses externalImageName, which renderPreparations keeps in step
			// with the variable.
			this.image=this.getCore().getResourceManager().getWFImage(unscramble("")+this.externalImageName);
		}
		else
		{
			this.image=this.getWFImage("");
		}
		if(this.image==null)
		{
			this.getCore().pause(false);
			return;
		}
		this.imageWidth=this.image.getWidth();
		this.imageHeight=this.image.getHeight();
		if(this.opaque)
		{
			int[] pixels=this.image.getPixels();
			for(int i=0;i<pixels.length;i++)
			{
				// Moves the alpha byte into the blue channel and makes the pixel fully opaque, for
				// example 0x80123456 becomes 0xff000080.
				pixels[i]=pixels[i]>>>24|0xff000000;
			}
		}
		this.getCore().pause(false);
	}

	public void paint(Graphics g)
	{
		WFGraphics wfg=(WFGraphics)g;
		if(this.image==null)
		{
			//Load the image lazily if it is still missing
			this.cip();
		}
		if(this.image==null)
		{
			return;
		}

		this.destCoords[0]=0D;
		this.destCoords[1]=0D;
		this.destCoords[2]=this.getTargetRectangle().getWidth();
		this.destCoords[3]=this.getTargetRectangle().getHeight();

		this.sourceRect.setBounds(0,0,this.imageWidth,this.imageHeight);

		//0 = fit, 2 = crop, 3 = tile; anything else stretches
		if(this.applyMethod==0)
		{
			// Cross-multiplying compares aspect ratios without dividing. For example, a 200x100
			// image in 100x100 bounds is width-limited, so with a target width of 100, h=50 and
			// y=25.
			if(this.imageWidth*this.getBounds().height>=this.imageHeight*this.getBounds().width)
			{
				double h=Math.max(1D,this.imageHeight*(this.getTargetRectangle().getWidth()/this.imageWidth));
				this.destCoords[1]=(this.getTargetRectangle().getHeight()-h)/2D;
				this.destCoords[3]=h;
			}
			else
			{
				double w=Math.max(1D,this.imageWidth*(this.getTargetRectangle().getHeight()/this.imageHeight));
				this.destCoords[0]=(this.getTargetRectangle().getWidth()-w)/2D;
				this.destCoords[2]=w;
			}
		}
		else if(this.applyMethod==2)
		{
			// Crop keeps one pixel per pixel. A 300-wide image in 200-wide bounds takes source
			// x=50; a 100-wide image in 200-wide bounds shifts the destination x by 50.
			this.sourceRect=new Rectangle(0,0,Math.min(this.getBounds().width,this.imageWidth),Math.min(this.getBounds().height,this.imageHeight));
			this.destCoords[2]=this.sourceRect.width;
			this.destCoords[3]=this.sourceRect.height;
			if(this.getBounds().width<this.imageWidth)
			{
				this.sourceRect.x=(this.imageWidth-this.getBounds().width)/2;
			}
			else
			{
				this.destCoords[0]+=(this.getBounds().width-this.imageWidth)/2;
			}
			if(this.getBounds().height<this.imageHeight)
			{
				this.sourceRect.y=(this.imageHeight-this.getBounds().height)/2;
			}
			else
			{
				this.destCoords[1]+=(this.getBounds().height-this.imageHeight)/2;
			}
		}

		WFImage maskImage=this.getImageRef(0);
		wfg.setAntiAliasing(this.antiAlias);
		// The mask is reapplied on every paint, but only once its pixels exist.
		if(maskImage!=null && maskImage.pixelsInitiated())
		{
			this.image.setAlphaFromBlueMask(maskImage);
		}
		if(this.applyMethod==3)
		{
			// Tiling covers the full bounds and ignores destCoords and sourceRect.
			wfg.drawTiledWFImage(this.image,0D,0D,this.getBounds().width,this.getBounds().height,100D);
		}
		else
		{
			// Both rectangles are passed as corner pairs, hence the x+width and y+height sums.
			wfg.drawWFImage(this.image,this.destCoords[0],this.destCoords[1],this.destCoords[0]+this.destCoords[2],this.destCoords[1]+this.destCoords[3],this.sourceRect.x,this.sourceRect.y,this.sourceRect.x+this.sourceRect.width,this.sourceRect.y+this.sourceRect.height,100D);
		}
	}

	public void processInportEvent(Wob src, int inportNumber)
	{
		super.processInportEvent(src,inportNumber);
		if(inportNumber==1)
		{
			// Degrees become negated radians, so 90 gives -π/2; repainting before and after the
			// change redraws both the old and the new rotated area.
			double angle=-((NumberWob)src).value*Math.PI/180D;
			if(angle!=this.getTargetRectangle().getAngle())
			{
				this.repaint();
				this.getTargetRectangle().setAngle(angle);
				this.repaint();
			}
		}
		else if(inportNumber==2)
		{
			this.addRef(0,src);
			this.repaint();
		}
		else if(inportNumber==3)
		{
			// If the image cannot be loaded, nothing is sent.
			if(this.image==null)
			{
				this.cip();
			}
			if(this.image!=null)
			{
				WFImage maskImage=new WFImage(this.getSize().width,this.getSize().height,this.getCore(),1);
				// The mask starts as opaque blue, and the wob then paints itself over it.
				maskImage.fill(0xff0000ff);
				this.paint(maskImage.getGraphics());
				this.send(new SceneWob(this.getCore(),maskImage,this.b(),ImageWob.unscramble("")),1);
			}
		}
	}

	public void readData(DataInputStream in)
	{
		try
		{
			// Reads one byte, so applyMethod is 0 to 255; the field order that follows must match
			// the stream.
			this.applyMethod=in.read();
			this.opaque=in.readBoolean();
			this.antiAlias=in.readBoolean();
			this.variableName=in.readUTF();
			double rotation=in.readFloat();
			this.getTargetRectangle().setAngle(-rotation*Math.PI/180D);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * XORs each character with a key that repeats every five positions; applying it twice returns
	 * the input.
	 */
	private static String unscramble(String s1)
	{
		char c1[]=s1.toCharArray();
		for(int i1=0,j1=c1.length;i1<j1;i1++)
		{
			c1[i1]^=i1%5==3?73:i1%5==2?127:i1%5==1?26:i1%5==0?43:79;
		}
		return new String(c1);
	}
}
