/*
 * Shows a tooltip that appears after a delay, fades in, stays for a set lifetime, then fades out
 * and hides. readData loads the settings, and inport events start a cycle, ask for early hiding or
 * replace the text. While system events are enabled, _handleSysEv drives each step: it shows the
 * wob once the delay passes, follows the mouse unless the position is fixed, and advances the
 * fade. The content is an image resource or rendered text, built on first show into colour, alpha
 * and fade-scaled mask images that paint combines.
 */
package wobs.tooltip.player;

import com.galnotec.player.WfGraphics;
import com.galnotec.player.WfImage;
import com.galnotec.player.Wob;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.PixelGrabber;
import java.io.DataInputStream;
import java.util.StringTokenizer;

import wobs.text.player.TextWob;

/**
 * Player Wob for use within templates.
 */
public class TooltipWob extends Wob{
	
	private int textStyle;
    private String text;
    /**
     * Both are compared directly against differences of getCore().getSystemTime().
     */
    private double showDelay;
    private double lifetime;
    private Color backgroundColor;
    private Color textColor;
    private double opacity;
    /**
     * Fade-in length; fade-out takes half of it, and zero makes the tooltip appear and vanish at
     * once.
     */
    private double fadeDuration = 400;
    private boolean fixedPosition;
    private long lastUpdateTime;
	private boolean showing = false;
	private int posX;
	private int posY;
	/**
	 * All three images share width*height pixels: colours, full per-pixel alpha, and that alpha
	 * scaled by fade.
	 */
	private WfImage contentImage;
	private WfImage alphaImage;
	private WfImage maskImage;
	private int width;
	private int height;
	private long triggerTime;
	private long hideStartTime;
	private double fade;
	private String imageResource = null;
	private boolean activated;
	private double baseOpacity;

	/* (non-Javadoc)
	 * @see com.galnotec.player.Wob#getMemoryUsage()
	 */
	public int getMemoryUsage() {
		// Images not yet built count as zero.
		int m = 0;
		if(contentImage != null)
			m = contentImage.getMemoryUsage();
		if(alphaImage != null)
			m += alphaImage.getMemoryUsage();
		if(maskImage != null)
			m += maskImage.getMemoryUsage();
		return m;
	}
	
	/**
	 * Starts the hide-action
	 *
	 */
	public void hide() {
		// Only reverses the fade direction; _handleSysEv dismisses the wob later.
		showing = false;
		lastUpdateTime = getCore().getSystemTime();
	}
	
    private void showTooltip(){
    	// A core-wide property holds the tooltip currently shown; the previous one starts fading
    	// out before this one registers itself.
    	TooltipWob oldTooltip = (TooltipWob) getCore().getProperty(
    		decodeString(""));
    	
    	if(oldTooltip != null)
    		oldTooltip.hide();
    	
    	getCore().setProperty(decodeString(""),this);
		lastUpdateTime = getCore().getSystemTime();
		showing = true;
		
		// Restarts the lifetime countdown checked in _handleSysEv.
		hideStartTime = getCore().getSystemTime();
		fade = 0d;
		
		if(contentImage == null)
			buildImages();
	}
	
	private void buildImages(){

		if(imageResource != null){
			WfImage baseImage = getCore()._getResourceManager().getWFImage(imageResource);
			width = baseImage.getWidth();
			height = baseImage.getHeight();
			contentImage = baseImage;
			alphaImage = null;
			if(baseImage.getImageType() == 0)
				alphaImage = baseImage._createAlpha();
			if(alphaImage == null){
				alphaImage = new WfImage(width, height, getCore(), 1);
				alphaImage._fill(0xff0000ff);
			}
			maskImage = new WfImage(width, height, getCore(), 1);
		}
		else{
			
			// With empty text and no image, 1x1 placeholders give updateFade arrays to work on,
			// and width stays 0 so paint draws nothing.
			if(text.equals("") && imageResource == null){
				contentImage = new WfImage(1, 1, getCore(), 1);
				alphaImage = new WfImage(1, 1, getCore(), 1);
				maskImage = new WfImage(1, 1, getCore(), 1);
				return;
			}
			
			Font font = new Font(decodeString(""), textStyle, 12);
			FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
			// One line's height plus 4 px, plus a line height per newline token; "Hi\nYo" yields
			// "Hi", "\n", "Yo", so two lines. Width is the widest token plus 6 px, or 8 px for
			// style 2 (italic).
			height = fontMetrics.getDescent() + 4 + fontMetrics.getAscent();
			width = 0;
			StringTokenizer tokenizer = new StringTokenizer(text, "\n", true);
			int padding = (textStyle==2? 8 : 6);
			while(tokenizer.hasMoreTokens()){
				String s = tokenizer.nextToken();
				if(fontMetrics.stringWidth(s) + padding > width)
					width = fontMetrics.stringWidth(s) + padding;
				if(s.equals("\n"))
					height += fontMetrics.getHeight();
			}
			contentImage = new WfImage(width, height, getCore(), 1);
			alphaImage = new WfImage(width, height, getCore(), 1);
			maskImage = new WfImage(width, height, getCore(), 1);
			
			Image img = getCore().getDisplay()._createImage(width, height);
			
			Graphics g = img.getGraphics();
			g.setColor(backgroundColor);
			g.fillRect(0, 0, width, height);
			g.setColor(Color.black);
			g.drawRect(0, 0, width - 1, height - 1);
			
			PixelGrabber grabber = new PixelGrabber(img, 0, 0, width, height, contentImage.getPixels(), 0, width);
			try {
				grabber.grabPixels();
				
				// The offscreen image is reused as white text on black, so after the grab the red
				// channel marks text pixels.
				g.setColor(Color.black);
				g.fillRect(0, 0, width, height);
				g.setColor(Color.white);
				g.setFont(font);
				tokenizer = new StringTokenizer(text, "\n", true);
				int y = fontMetrics.getAscent() + 2;
				while(tokenizer.hasMoreTokens()){
					String s = tokenizer.nextToken();
					if(!s.equals("\n"))
						g.drawString(s, 2, y);
					else
						y += fontMetrics.getHeight();
				}
				
				grabber = new PixelGrabber(img, 0, 0, width, height, maskImage.getPixels(), 0, width);
				grabber.grabPixels();
				int[] maskPixels = maskImage.getPixels();
				int[] alphaPixels = alphaImage.getPixels();
				int[] contentPixels = contentImage.getPixels();
				// Text pixels get the text colour and alpha 255; the others keep the background
				// with alpha from opacity, e.g. 80 gives (int)(0.8*255)=204.
				for(int i = 0; i < maskPixels.length; i++){
					int r = maskPixels[i] & 0xff;
					if(r > 128){
						contentPixels[i] = textColor.getRGB();
						alphaPixels[i] = 0xff;
					}
					else
						alphaPixels[i] = (int) (opacity / 100 * 0xff);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.galnotec.player.Wob#init()
	 */
	public void init() {}
	
	private void attachToScene(){
		if(getParent() != getCore()._getActiveScene())
			getCore()._getActiveScene().addChild(this);
		if(_getTargetRectangle() == null){
			_createTargetArea();
			getCore()._getActiveScene().addChild(this);
			_setOpacity(baseOpacity);
			setLayer(2,0);
			setVisible(false);
		}
	}
	
	private void updateFade(){
		// With fadeDuration 400, 100 units while showing adds 0.25, while hiding halves the
		// duration so the same 100 subtracts 0.5; the result is clamped to 0..1.
		if(fadeDuration != 0){
			long time = getCore().getSystemTime() - lastUpdateTime;
			lastUpdateTime = getCore().getSystemTime();
			if(showing)
				fade = Math.min(fade + time / fadeDuration, 1d);
			else
				fade = Math.max(fade - time / (fadeDuration / 2d), 0d);
		}
		else
			fade = (showing? 1 : 0);
		
		// Alpha 204 at fade 0.5 gives 102 in the mask that paint applies.
		int[] maskPixels = maskImage.getPixels();
		int[] alphaPixels = alphaImage.getPixels();
		for(int i = 0; i < alphaPixels.length; i++)
			maskPixels[i] = (int) ((alphaPixels[i]) * fade);
	}
	
	/* (non-Javadoc)
	 * @see com.galnotec.player.Wob#paint(java.awt.Graphics)
	 */
	public void paint(Graphics g) {
		WfGraphics wg = (WfGraphics) g;
		if(width != 0){
			if(maskImage != null && maskImage._pixelsInitiated())
				contentImage.setAlphaFromBlueMask(maskImage);
			wg.drawWfImage(contentImage, 0.0, 0.0);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.galnotec.player.Wob#_handleSysEv(java.awt.Event)
	 */
	public void _handleSysEv(Event ev) {
		
		attachToScene();
		
		repaint();
		
		// An early-hide request: without fading the tooltip goes at once; otherwise hideStartTime
		// is pushed back so the lifetime check below calls hide now.
		if(activated){
			if(fadeDuration == 0){
				dismiss();
				return;
			}
			if(isVisible())
				hideStartTime = (long) (getCore().getSystemTime() - lifetime - 1); 
		}
		
		if((getCore().getSystemTime() - triggerTime) > showDelay){
			if(!isVisible()){
				setVisible(true);
				showTooltip();
			}
			
			updatePosition();
			updateFade();
			
			// After the lifetime, fade-out starts; once lifetime plus fadeDuration has passed,
			// dismiss also stops these events.
			if(getCore().getSystemTime() > lifetime + hideStartTime && showing)
				hide();
			else if(getCore().getSystemTime() > hideStartTime + lifetime + fadeDuration)
				dismiss();
	
		}
	}
	
	private void dismiss(){
		setVisible(false);
		activated = false;
		// System events stay off until port 1 enables them again.
		_disableSysEv(0);
	}

	/* (non-Javadoc)
	 * @see com.galnotec.player.Wob#processInportEvent(com.galnotec.player.Wob, int)
	 */
	public void processInportEvent(Wob sender, int port) {
		// Port 1 starts a new cycle, with the delay counted from now.
		if(port == 1){
			attachToScene();
			dismiss();
			triggerTime = getCore().getSystemTime();
			_enableSysEv(0);
		}
		else if(port == 2){
			activated = true;
		}
		else if(port == 3){
			attachToScene();
			// Images are rebuilt only if already built; otherwise the next show builds them.
			text = ((TextWob) sender)._value;
			if(contentImage != null){
				contentImage = null;
				buildImages();
			}
		}
		super.processInportEvent(sender, port);
	}
	
	/* (non-Javadoc)
	 * @see com.galnotec.player.Wob#readData(java.io.DataInputStream)
	 */
	public void readData(DataInputStream stream) {
		try{
			// Fields are read in a fixed order the writer must match; a failure leaves the rest at
			// their defaults.
			opacity = stream.readDouble();
			showDelay = stream.readDouble();
			lifetime = stream.readDouble();
			if(!stream.readBoolean()){
				fadeDuration = 0;
			}
			fixedPosition = stream.readBoolean();
			posX = stream.readInt();
			posY = stream.readInt();
			boolean useimage = stream.readBoolean();
			if(useimage){
				imageResource = stream.readUTF();
				baseOpacity = opacity;
			}
			else{
				// In text mode opacity is already in the per-pixel alpha, so the wob itself stays
				// fully opaque.
				baseOpacity = 100d;
				textStyle = stream.readInt();
				text = stream.readUTF();
				backgroundColor = new Color(stream.readInt());
				textColor = new Color(stream.readInt());
			}
		}catch(Exception e){e.printStackTrace();}
	}
	
	private void updatePosition(){
		if(!fixedPosition){
			int marginY = 20;
			// Keeps the right edge on stage: stage 400, width 100, mouse x 350 gives min(350, 300)
			// = 300; a tooltip wider than the stage starts at 0.
			posX = width > getCore()._getActiveScene().getStageDimension().width?
					0 : Math.min(getCore().getMousePosition().x, 0 + getCore()._getActiveScene().getStageDimension().width - width);
			// 20 below the cursor, or directly above it if that would pass the stage bottom.
			posY = getCore().getMousePosition().y + marginY > 0 + getCore()._getActiveScene().getStageDimension().height - height?
					getCore().getMousePosition().y - height :
						getCore().getMousePosition().y + marginY;
		}
		setBounds(posX, posY, width, height);
	}
    
    /**
     * Decode a String encoded with a cipher.
     * @param str
     * @return decoded String
     */
    private static String decodeString(String str){
    	// XORs each character with one of five constants chosen by index mod 5, so applying it
    	// twice returns the input.
    	char str_chars[] = str.toCharArray();
    	int mod = str_chars.length;
    	for (int i = 0; i < mod; i++)
    	{
    	int ch = i, cy;
    	switch (i%5)
    	{
    	case 0:
    	cy = 12;
    	break;
    	case 1:
    	cy = 30;
    	break;
    	case 2:
    	cy = 22;
    	break;
    	case 3:
    	cy = 110;
    	break;
    	default:
    	cy = 42;
    	break;
    	}
    	str_chars[ch] = (char) ((str_chars[ch] ^ cy));
    	}
    	return new String(str_chars);
    }
}
