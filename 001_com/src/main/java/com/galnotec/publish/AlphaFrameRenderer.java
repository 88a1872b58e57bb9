/*
 * Exports a frame range of the project's root wob model as a folder of image files and reports
 * progress through the ProgressTask methods. Usually one render pass writes straight into the
 * output folder. When the flag is selected and the format name equals a fixed string, the model is
 * rendered twice, once over white and once over black, into temporary folders. Each pair of frames
 * is then merged into one image whose alpha comes from the difference between the two backgrounds.
 * Both passes and the merge loop share currentFrame, so progress covers three times the frame
 * count of one pass.
 */
package com.galnotec.publish;

import com.galnotec.gui.WF;
import com.galnotec.player.codec.AnimationWriter;
import com.galnotec.utils.WFConstants;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class AlphaFrameRenderer implements ProgressTask {
	
	private ExportFormatPanel settings;
	private int totalFrames;
	private int currentFrame = 0;
	String message;
	private boolean cancelled = false;
	private boolean finished = false;
	String fileName;	
	File outputFolder;
	int frameIndex;
	
	public AlphaFrameRenderer(ExportFormatPanel settings, File output, String fileName)
	{
		this.settings = settings;
		this.fileName = fileName;
		this.outputFolder = output;
		// The frame count is the limit range times getPercent(). For example, limits 0 and 2 with
		// getPercent() 12.5 give 25 frames. The cast truncates, so 7.5 becomes 7.
		this.totalFrames = (int)( (settings.getUpperLimit() - settings.getLowerLimit()) * settings.getPercent());
		if(settings.isFlagSelected() && settings.getFormatName().equals(decryptString("")))
			this.totalFrames *= 3;
	}


	public void start() {
		currentFrame = 0;
		MultiFileWorkerFactory mf = new MultiFileWorkerFactory(this);
		mf.start();
		
	}

	public int getMax() {		
		return totalFrames;
	}

	public int getProgress() {
		return currentFrame;
	}

	public void cancel() {
		cancelled = true;		
		currentFrame = totalFrames;
	}

	public boolean isDone() {
		return finished;
	}

	public String getStatusText() {
		return message;
	}

	public final static int MODE_SINGLE = 0;
	public final static int MODE_PAIRED = 1;
	
	void renderFrames(File outputFolder)
	{
		// currentFrame is reset only here, because renderPass adds to it without resetting. With N
		// frames per pass, the white pass moves progress from 0 to N, the black pass from N to 2N
		// and the merge loop from 2N to 3N, which matches the tripled count in the constructor.
		currentFrame = 0;
		
		if(settings.isFlagSelected() && settings.getFormatName().equals(decryptString("")))
		{
			File white = new File(WFConstants.TMPFILES_FOLDER, decryptString(""));
			white.mkdir();			
			Vector whiteFrames = renderPass(white, Color.WHITE);
			
			File black = new File(WFConstants.TMPFILES_FOLDER, decryptString(""));
			black.mkdir();
			Vector blackFrames = renderPass(black, Color.BLACK);
			
			// Frames are paired by index, so both passes must produce them in the same order. The
			// loop is bounded by the white list, and the black list must be at least as long. Each
			// merged file takes the white frame's name inside the output folder.
			for(int i = 0; i < whiteFrames.size() && !cancelled; i++)
			{
				File blackFrame = (File)blackFrames.elementAt(i);
				File whiteFrame = (File)whiteFrames.elementAt(i);					
				File destination = new File(outputFolder, whiteFrame.getName());
							
				compositeFrame(blackFrame, whiteFrame, destination);
				
				currentFrame++;
			}
			
			currentFrame = totalFrames;
			finished = true;
		}		
		else
		{
			renderPass(outputFolder, null);
			currentFrame = totalFrames;
			finished = true;
		}
	}
	
	/**
	 * Renders the range once into outputFolder on the given background, which is null in
	 * single-pass mode, and returns what writeFrame produced; renderFrames casts these to File.
	 * Any exception is printed, and the frames gathered so far are returned, which may be none.
	 */
	private Vector renderPass(File outputFolder, Color background)
	{	
		Vector frames = new Vector();
				
		try
		{
			outputFolder.mkdirs();
			String name = "" + System.currentTimeMillis();
			Publisher.buildPlayerOutput(WFConstants.TMPFILES_FOLDER, name, false, 5, false, false, settings.getProject().getProject().getRootWobModel(), null, null);
			
			AnimationWriter aw = new AnimationWriter();		
			
			String imageFormat = (settings.getFormatName().equals(decryptString(""))) ? decryptString("") : decryptString("");
			aw.openFolder(outputFolder,(long)( (settings.getLowerLimit() * 1000.0)), 
			(long)( settings.getUpperLimit() * 1000.0), (int)((1000.0 / settings.getPercent())) , settings.getLoopCount(),
						imageFormat,background);			
			
			// Recomputed locally and shadowing the field, so the field's tripled value in
			// two-background mode does not stretch a single pass.
			int totalFrames = (int)( (settings.getUpperLimit() - settings.getLowerLimit()) * settings.getPercent());
			
			for(int i = 0; i < totalFrames && !cancelled; i++)
			{
				frames.addElement(aw.writeFrame());	
				currentFrame++;
			}
			
			aw.finish();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return frames;
	}
	
		
	private int[] grabPixels(Image im)
	{
		int w = im.getWidth(WF.mainFrame);
		int h = im.getHeight(WF.mainFrame);
		int[] pixels = new int[w * h];
		 PixelGrabber pg = new PixelGrabber(im, 0, 0, w, h, pixels, 0, w); 
		 
		 try
		 {
			 pg.grabPixels();
		 }
		 catch(InterruptedException e){e.printStackTrace(); return null;}
		 
		 return pixels;
	}
	
	private static int RED_MASK = 0x00ff0000;
	private static int GREEN_MASK = 0x0000ff00;
	private static int BLUE_MASK = 0x000000ff;
	private static int ALPHA_MASK = 0xff000000;
	
	/**
	 * Recovers alpha from two renders. Over black a channel is alpha × colour. Over white it is
	 * alpha × colour plus (255 − alpha) × 255. So white minus black gives 255 − alpha. Only the
	 * red channel is used for alpha. The size comes from the black frame, and the white frame must
	 * match it.
	 */
	private void compositeFrame(File blackFrame, File whiteFrame, File destination)
	{
		try
		{
			//get pixel array
			ImageIcon blackIcon = new ImageIcon( blackFrame.getAbsolutePath() );
			ImageIcon whiteIcon = new ImageIcon( whiteFrame.getAbsolutePath() );
			int w = blackIcon.getIconWidth();
			int h = blackIcon.getIconHeight();	
			
			int[] whitePixels = grabPixels( whiteIcon.getImage() );
			int[] blackPixels = grabPixels( blackIcon.getImage() );
			
			int[] result = new int[w * h];
						
			for(int i = 0; i < result.length; i++)
			{
				int rw = (whitePixels[i] >> 16) & 0xff;
				int rb = (blackPixels[i] >> 16) & 0xff;
				int gb = (blackPixels[i] >> 8) & 0xff;
				int bb = blackPixels[i] & 0xff;
				// Example: a half-transparent pure red pixel reads 128 over black and 255 over
				// white. That gives a = 128 + 255 − 255 = 128, and below r = 255 × 128 / 128 =
				// 255.
				int a = rb + 255 - rw;
				
				int r, g, b;
				// Zero alpha means fully transparent, so the colour is set to zero, which also
				// avoids dividing by zero.
				if(a == 0){r=0;g=0;b=0;}
				else
				{
					r = (255 * rb) / (a);
					g = (255 * gb) / (a);
					b = (255 * bb) / (a);
				}
				result[i] = (a << 24) |
				 (r << 16) |
				 (g << 8) |
				 b;
			}
			
			MemoryImageSource mis = new MemoryImageSource(w, h, new DirectColorModel(32, RED_MASK, GREEN_MASK, BLUE_MASK, ALPHA_MASK), result, 0, w);
			
			Image img = Toolkit.getDefaultToolkit().createImage(mis);
			
			BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D bisTool = (Graphics2D)bi.getGraphics();
			Paint transClear = new Color(0, 0, 0, 0);
			bisTool.setPaint(transClear);
			bisTool.fillRect(0, 0, w, h);
						
	    	bisTool.drawImage(img, 0, 0, WF.mainFrame);
			
			destination.getParentFile().mkdirs();
			ImageIO.write(bi, decryptString(""), destination);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	

	/**
	 * XORs each character with one of five fixed values, chosen by its position modulo 5. Because
	 * XOR undoes itself, the same routine maps a string both ways, and the length stays the same.
	 */
	private static String decryptString(String text) {
        final char[] chars = text.toCharArray();
        for (int N = chars.length, i = 0; i < N; ++i) {
            final int n = i;
            final char c = chars[n];
            final int n2 = i % 5;
            int n3 = n2 != 0 ? ((n2 == 1) ? 97 : ((n2 == 2) ? 15 : ((n2 == 3) ? 112 : 122))) : 117;
            chars[n] = (char)(c ^ n3);
        }
        return new String(chars);
    }
}
