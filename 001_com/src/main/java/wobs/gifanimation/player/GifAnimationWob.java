/*
 * Shows an animated GIF inside a player component and drives its playback from inports. readData
 * sets the image name, fit mode, anti-aliasing, property name, angle and initial play state.
 * loadImage decodes the GIF with GifDecoder while the core is paused. paint advances frames by
 * their delays according to playState (0 stopped, 1 forward once, 2 forward loop, 3 reverse once,
 * 4 reverse loop) and then draws the frame in one of four fit modes. paint only records the
 * outputs it produces: the shown frame number and the end-of-playback pulse. The end-of-frame
 * system event sends them later and frees the image data once playback has stopped.
 */
package wobs.gifanimation.player;

import com.galnotec.player.PlayerConstants;
import com.galnotec.player.PlayerTools;
import com.galnotec.player.ResourceInputStream;
import com.galnotec.player.WfGraphics;
import com.galnotec.player.WfImage;
import com.galnotec.player.Wob;

import java.awt.Event;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.PrintStream;

import wobs.number.player.NumberWob;

public class GifAnimationWob extends Wob
{
	/**
	 * The resource name of the GIF. prepareForSceneRender replaces it with the property value
	 * whenever the two differ.
	 */
	public String imageName;

	/**
	 * The core property key that can override imageName. An empty name turns that lookup off.
	 */
	private String propertyName;

	/**
	 * Null until loadImage runs. It is set back to null at end of frame while playState is 0.
	 */
	private GifDecoder decoder;

	/**
	 * The player time at which the current frame started. paint compares it with that frame's
	 * delay.
	 */
	private long lastFrameTime;

	private WfImage frameImage = null;

	private int frameIndex = 0;

	private boolean antiAliased = true;

	private int fitMode; // 0 = keep aspect, 1 = stretch to fit, 2 = don't
							// scale, 3 = tiling

	private Rectangle sourceBounds = new Rectangle();

	/**
	 * Holds the x offset, y offset, width and height. The draw call adds each size to its offset
	 * to get the far corner.
	 */
	private double[ ] destRect = new double[4];

	/**
	 * 0 is stopped, 1 is forward once, 2 is forward loop, 3 is reverse once and 4 is reverse loop.
	 */
	private int playState;

	/**
	 * loadImage sets this to -1, which makes paint report frame 0 after every load.
	 */
	private int lastShownFrame;

	//if this is -1, it means that no seek is necessary. If not -1, it will seek to this number from the frame. Used as this isn't allowed in drawing routines.
	private int pendingSeekFrame = -1;

	//outport number to pulse at end of playback. Used as this is not allowed in drawing routines
	private boolean endPulsePending = false;

	// if not -1, outports this number upon playback. Used as this is not
	// allowed in drawing routines
	private int frameToSend = -1;
	
	@Override
	public void init()
	{
		// checks whether the property is set; the result is not used
		boolean loadImageInitially = !propertyName.equals("")
				&& getCore().getProperty(propertyName) != null;
		String initialName = loadImageInitially ? xorString("") : "";

		// _handleSysEv dispatches on these two ids: 1 is a tick and 0 is the end of a frame.
		_enableSysEv(1); // need ticks
		_enableSysEv(0);	//End of frame is ok
	}

	@Override
	public int getMemoryUsage()
	{
		// Adds up the current frame image and the decoder, giving 0 when neither is loaded.
		int toReturn = 0;

		if( frameImage != null )
		{
			toReturn += frameImage.getMemoryUsage();
		}

		if( decoder != null )
		{
			toReturn += decoder.getMemoryUsage();
		}

		return toReturn;
	}

	@Override
	public void printMemoryUsageInfo( PrintStream console )
	{
		// Reports the usage in megabytes through cutDecimals with 3 decimals, for example 3145728
		// bytes / 1048576 = 3.0.
		console.println(xorString("")
				+ PlayerTools.cutDecimals(getMemoryUsage() / (1024 * 1024.), 3)
				+ xorString(""));
	}

	@Override
	public void _handleSysEv( Event initiator )
	{
		// Each tick applies the current mode again through play or playReverse, which reloads the
		// image first if it was freed.
		if( initiator.id == 1 )
		{
			// Tick
			if( playState == 1 )
			{
				play(false);
			}
			else if( playState == 2 )
			{
				play(true);
			}
			else if( playState == 3 )
			{
				playReverse(false);
			}
			else if( playState == 4 )
			{
				playReverse(true);
			}
			lastFrameTime = getCore().getPlayerTime();
		}
		else if (initiator.id == 0)
		{
			// End of frame!
			if (frameToSend != -1)
			{
				sendNumber(frameToSend, 2);
				frameToSend = -1;
			}
			if (endPulsePending)
			{
				sendPulse(1);
				endPulsePending = false;
			}
			// Stopped, so the image data is released. The next paint reloads it, and loadImage
			// resets frameIndex to 0.
			if (playState == 0)
			{
				//Wipe data
				frameImage = null;
				decoder = null;
			}
			
		}
	}

	@Override
	public void prepareForSceneRender()
	{
		super.prepareForSceneRender();
		if( !propertyName.equals("") )
		{
			String propValue = (String) getCore().getProperty(propertyName);
			// Reloads only when the value has changed, so an unchanged property does not trigger a
			// decode on every render.
			if( propValue != null && !propValue.equals(imageName) )
			{
				imageName = propValue;
				// load new image
				loadImage();
				repaint();
			}
		}

		// Repainting while playing is what keeps paint advancing frames.
		if( playState != 0 )
		{
			repaint();
		}
	}

	private void loadImage()
	{
		// The core stays paused while the GIF is decoded and is resumed after the first frame is
		// built.
		getCore()._pause(true);
		ResourceInputStream ris = getCore()._getResourceManager()
				.getResource(imageName).getInputStream();
		decoder = new GifDecoder();
		decoder.read(ris);

		frameIndex = 0;
		lastShownFrame = -1;

		updateFrameImage();

		getCore()._pause(false);
	}

	private void updateFrameImage()
	{
		// Wraps the decoded pixels of the current frame in a new WfImage each time the frame
		// changes.
		PixelImage frame = decoder.getFrame(frameIndex);
		frameImage = new WfImage(frame.pixels, frame.width, frame.height,
				getCore(), 0);
	}

	private void play( boolean loop )
	{
		if( frameImage == null )
		{
			loadImage();
		}
		if( loop )
		{
			playState = 2;
		}
		else
		{
			playState = 1;
		}
		// Restarts the timing so that the current frame gets its full delay.
		lastFrameTime = getCore().getPlayerTime();

	}

	private void playReverse( boolean loop )
	{
		if( frameImage == null )
		{
			loadImage();
		}
		if( loop )
		{
			playState = 4;
		}
		else
		{
			playState = 3;
		}

		lastFrameTime = getCore().getPlayerTime();
		// Reverse play from frame 0 starts at the last frame, for example frame 9 of 10.
		if( frameIndex == 0 )
		{
			frameIndex = decoder.getFrameCount() - 1;
		}
	}

	private void stopAtStart()
	{
		playState = 0;
		frameIndex = 0;
		// Rewinds to the first frame and queues the end pulse for the next end-of-frame event.
		endPulsePending = true;
	}

	private void stop()
	{
		// Keeps frameIndex as it is. The end-of-frame handler then frees the decoder and image.
		playState = 0;
	}

	@Override
	public void paint( Graphics g )
	{
		WfGraphics graph = (WfGraphics) g;

		// Loads the image lazily when it is null, for example after it was freed on stop.
		if( frameImage == null )
		{
			//Try to load the image now
			loadImage();
		}
		
		if( frameImage == null )
		{
			//No frame image to load
			return;
		}

		if( pendingSeekFrame != -1 )
		{
			// Clamps the seek to the valid range. With 8 frames, a seek to 12 becomes 7 and a seek
			// to -3 becomes 0.
			frameIndex = Math.min(Math.max(0, pendingSeekFrame),
					decoder.getFrameCount() - 1);
			pendingSeekFrame = -1;
			updateFrameImage();
		}

		// if playing, advance the frame.
		if( playState != 0 )
		{
			int frameDelay = decoder.getDelay(frameIndex);
			if( getCore().getPlayerTime() > lastFrameTime + frameDelay )
			{
				lastFrameTime = lastFrameTime + frameDelay;
				// This check is always true at this point, so lastFrameTime becomes now and only
				// one frame advances per paint. For example, last 1000, delay 100 and now 1250
				// give 1250.
				if( lastFrameTime < getCore().getPlayerTime() )
				{
					lastFrameTime = getCore().getPlayerTime();
				}

				if( playState == 1 || playState == 2 )
				{
					// Increment up to max, or else loop (only if playState==2)
					frameIndex++;
					if( frameIndex >= decoder.getFrameCount() )
					{
						// Forward once stops on the last frame and pulses, while forward loop
						// wraps back to 0.
						if( playState == 1 )
						{
							playState = 0;
							endPulsePending = true;
							frameIndex = decoder.getFrameCount() - 1;
						}
						else
						{
							frameIndex = 0;
						}
					}
				}
				else
				{
					// Decrement until min, or else loop (only if playState==4)
					frameIndex--;
					if( frameIndex < 0 )
					{
						// Reverse once rewinds to frame 0 and pulses, while reverse loop wraps to
						// the last frame.
						if( playState == 3 )
						{
							stopAtStart();
						}
						else
						{
							frameIndex = decoder.getFrameCount() - 1;
						}
					}

				}

				updateFrameImage();
			}
		}

		if( frameIndex != lastShownFrame )
		{
			lastShownFrame = frameIndex;
			// Queues the new frame number for outport 2 at end of frame.
			frameToSend = frameIndex;

		}

		// now actually draw
		int width = decoder.getFrameSize().width;
		int height = decoder.getFrameSize().height;

		destRect[0] = 0; // x1
		destRect[1] = 0; // y1
		destRect[2] = _getTargetRectangle().getWidth(); // x2
		destRect[3] = _getTargetRectangle().getHeight(); // y2

		sourceBounds.setBounds(0, 0, width, height);

		if( fitMode == 0 )
		{
			// keep ratio
			if( width * getBounds().height >= height * getBounds().width )
			{
				// is the width of frame relatively long?
				// adjust the height
				double newHeight = Math.max(1, height
						* (_getTargetRectangle().getWidth() / width));
				destRect[1] = (_getTargetRectangle().getHeight() - newHeight)
						/ 2;
				destRect[3] = newHeight;
			}
			else
			{
				// frame long vertically
				// adjust the width
				double newWidth = Math.max(1, width
						* (_getTargetRectangle().getHeight() / height));
				destRect[0] = (_getTargetRectangle().getWidth() - newWidth) / 2;
				destRect[2] = newWidth;
			}
		}
		else if( fitMode == 1 )
		{
			// stretch; keep destRect the same
		}
		else if( fitMode == 2 )
		{
			// don't scale
			sourceBounds = new Rectangle(0, 0, Math.min(getBounds().width,
					width), Math.min(getBounds().height, height));
			destRect[2] = sourceBounds.width;
			destRect[3] = sourceBounds.height;
			// A frame larger than the bounds is cropped around its centre: a 300-wide frame in
			// 200-wide bounds shows source x 50 to 250. A smaller frame is centred instead.
			if( getBounds().width < width )
			{
				sourceBounds.x = (width - getBounds().width) / 2;
			}
			else
			{
				destRect[0] += (getBounds().width - width) / 2;
			}
			if( getBounds().height < height )
			{
				sourceBounds.y = (height - getBounds().height) / 2;
			}
			else
			{
				destRect[1] += (getBounds().height - height) / 2;
			}
		}

		graph.setAntiAliasing(antiAliased);
		// do blue mask
		WfImage bluemask = _getImageRef(0);
		// The image held in reference 0, set through inport 0, supplies the alpha once its pixels
		// exist.
		if( bluemask != null && bluemask._pixelsInitiated() )
		{
			frameImage.setAlphaFromBlueMask(bluemask);
		}

		if( fitMode == 3 )
		{
			// Tiling uses the component bounds and ignores destRect and sourceBounds.
			graph.drawTiledWfImage(frameImage, 0, 0, getBounds().width,
					getBounds().height, 100);
		}
		else
		{
			graph.drawWfImage(frameImage, destRect[0], destRect[1], destRect[0]
					+ destRect[2], destRect[1] + destRect[3], sourceBounds.x,
					sourceBounds.y, sourceBounds.x + sourceBounds.width,
					sourceBounds.y + sourceBounds.height, 100);
		}

	}

	@Override
	public void processInportEvent( Wob obj, int inport )
	{
		if( inport == 0 )
		{
			_addRef(0, obj);
			repaint();
		}
		else if( inport == 1 )
		{
			// Angle changed..
			double newAngle = (-((NumberWob) obj)._value * Math.PI / 180);
			// Degrees are negated and converted to radians, so 90 becomes -π/2. The component
			// repaints only when the angle actually changes.
			if( newAngle != _getTargetRectangle().getAngle() )
			{
				repaint();
				_getTargetRectangle().setAngle(newAngle);
			}
		}
		else if( inport == 2 )
		{
			play(false);
		}
		else if( inport == 3 )
		{
			play(true);
		}
		else if( inport == 4 )
		{
			playReverse(false);
		}
		else if( inport == 5 )
		{
			playReverse(true);
		}
		else if( inport == 6 || inport == PlayerConstants.INPORT_DEACTIVATE )
		{
			stopAtStart();
		}
		else if( inport == 7 )
		{
			stop();
		}
		else if( inport == 8 )
		{
			// The cast truncates toward zero, so 3.7 becomes 3. paint applies the seek on the next
			// frame.
			int seekFrame = (int) ((NumberWob) obj)._value;
			repaint();
			pendingSeekFrame = seekFrame;
		}

		// The superclass receives every inport as well, including the ones handled above.
		super.processInportEvent(obj, inport);

	}

	@Override
	public void readData( DataInputStream data )
	{
		try
		{

			// The fields are read in a fixed order. On an exception the trace is printed and any
			// fields not yet read keep their defaults.
			imageName = data.readUTF();
			// read() takes a single unsigned byte, giving a value from 0 to 255, or -1 at the end
			// of the stream.
			fitMode = data.read();
			antiAliased = data.readBoolean();
			propertyName = data.readUTF();

			double angle = -data.readFloat();
			_getTargetRectangle().setAngle((angle * Math.PI / 180));
			playState = data.readShort();

		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

	}

	private static String xorString( String string )
	{
		char[ ] stringarr = string.toCharArray();
		int length = stringarr.length;

		for( int i = 0; i < length; i++ )
		{
			// Uses the same cycling XOR as Messages, but with this class's own key.
			stringarr[i] = (char) (stringarr[i] ^ xorStrings[i % 5]);
		}

		return new String(stringarr);
	}

	/**
	 * This static key is initialized when the class loads, before any instance can call xorString.
	 */
	private static int[ ] xorStrings = new int[ ]
	{ 119, 35, 110, 98, 101 };

}
