/*
 * Implements the player's checkbox widget. readData loads the checked flag, a text or image mode,
 * image names and the submit pair, and init records the size and enables mouse events. Mouse
 * presses and inport actions flip the checked flag, send pulse 1 (checked) or 2 (unchecked) and
 * repaint. paint either renders the box and text with AWT and caches checked and unchecked images
 * with masks, or composites a base image and an optional overlay into a cache per state, with the
 * state chosen by updateState.
 */
package wobs.checkbox.player;

import com.galnotec.player.WfGraphics;
import com.galnotec.player.WfImage;
import com.galnotec.player.Wob;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.PixelGrabber;
import java.io.DataInputStream;

import wobs.text.player.TextWob;

public class CheckBoxWob
	extends Wob {

	/**
	 * True when the box is drawn from text, false when it is composed from named images; only
	 * readData sets it.
	 */
	private boolean textMode;
	/**
	 * Index 0-4 into the image name and cache arrays, following the table above.
	 */
	private int state = 0;
	/**
	 * Set on mouse enter and cleared on exit, so it tracks hovering, not a held button.
	 */
	private boolean pressed;
	private boolean checked;
	private boolean disabled;
	private String text;

	// non-serialized data
	private WfImage checkedImage;
	private WfImage checkedMask;
	private WfImage uncheckedImage;
	private WfImage uncheckedMask;

	// image names per state:
	// 0: unchecked
	// 1: checked
	// 2: unchecked, mouse over
	// 3: checked, mouse over
	// 4: disabled
	private String[] baseImageNames = new String[5];
	private String[] overlayImageNames = new String[5];

	/**
	 * Captured in init; all cached images are built at this size.
	 */
	private int width;
	private int height;

	private static final Color BORDER_COLOR = new Color(0x666666);
	/**
	 * Caches filled lazily per state and never cleared.
	 */
	private WfImage[] stateImages = new WfImage[5];
	private WfImage[] stateMasks = new WfImage[5];
	
	/**
	 * Null when the stream held an empty name.
	 */
	private String submitName = null;
	private String submitValue = null;
	
	/**
	 * Must run before paint, because every image is created at the width and height read here.
	 */
	public void init() {
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);

		width = getBounds().width;
		height = getBounds().height;
	}

	public String getSubmitName() {
		// Only a checked box reports a name.
		if (checked) {
			return submitName;			
		} else {
			return null;
		}
	}
	
	public String[] getSubmitValues() {
		// Returns the value whatever the checked state; it holds null until readData has run.
		return new String[] { submitValue };
	}
	
	public void processMouseEvent(MouseEvent me) {
		// A press toggles at once, not on release; enter and exit only change the hover flag.
		if (me.getID() == MouseEvent.MOUSE_PRESSED) {
			toggleChecked();
		}

		if (me.getID() == MouseEvent.MOUSE_ENTERED) {
			pressed = true;
			repaint();
		} else if (me.getID() == MouseEvent.MOUSE_EXITED) {
			pressed = false;
			repaint();
		}
	}

	private void toggleChecked() {
		if (disabled) {
			return;
		}

		// Pulse 1 announces checked and 2 unchecked; repaint lets paint pick the matching image.
		checked = !checked;
		
		if (!disabled)
			sendPulse(checked ? 1 : 2);

		repaint();
	}

	private void buildStateImage(int s) {
		if (stateImages[s] == null) {
			// Colour and alpha buffers start empty at the widget's size; blendPixels fills both.
			WfImage im = new WfImage(width, height, getCore(), 1);
			WfImage imMask = new WfImage(width, height, getCore(), 1);

			// blend in base image
			WfImage baseImage = getCore()._getResourceManager().getWFImage(baseImageNames[s]);
			// Integer centring: height 20 with an image 13 high gives ypos 3.
			int ypos = (height - baseImage.getHeight()) / 2;
			
			blendPixels(im.getPixels(), imMask.getPixels(), width, baseImage
					.getPixels(), baseImage._createAlpha().getPixels(), baseImage
					.getWidth(), 0, ypos);

			// blend in image on top
			if (!overlayImageNames[s].equals("")) {
				WfImage overlayImage = getCore()._getResourceManager().getWFImage(overlayImageNames[s]);
				ypos = (height - overlayImage.getHeight()) / 2;
				blendPixels(im.getPixels(), imMask.getPixels(), width, overlayImage
						.getPixels(), overlayImage._createAlpha().getPixels(),
						overlayImage.getWidth(), baseImage.getWidth(), ypos);
			}

			stateImages[state] = im;
			stateMasks[state] = imMask;
		}
	}

	private void updateState() {
		if (textMode) {
			return;
		}
		// The disabled state is used only if a state-4 image is named, otherwise the checked flag
		// decides. Hover states need a named image too: checked, hovering and an empty name at
		// index 3 give state 1.
		if (disabled && !baseImageNames[4].equals("")) {
			state = 4;
		} else if (checked) {
			if (!disabled && pressed && !baseImageNames[3].equals("")) {
				state = 3;
			} else {
				state = 1;
			}
		} else {
			// not checked
			if (!disabled && pressed && !baseImageNames[2].equals("")) {
				state = 2;
			} else {
				state = 0;
			}
		}
	}	

	private WfImage renderCheckboxImage(boolean checked) {
		Image img = getCore().getDisplay()._createImage(width, height);
		Graphics g = img.getGraphics();
		
		// Fills the whole image blue before the box and text are drawn on top.
		g.setColor(Color.blue);
		g.fillRect(0, 0, width, height);
		
	    Rectangle rectangle = new Rectangle(1, 3, 12, 12);
	    g.setColor(BORDER_COLOR);
	    g.drawRect(rectangle.x, rectangle.y, rectangle.width - 1, rectangle.height - 1);
	    g.setColor(Color.white);
	    g.drawRect(rectangle.x + 1, rectangle.y + 1, rectangle.width - 1, rectangle.height - 1);

	    g.setFont(new Font(
	    	decrypt(""),
				 Font.BOLD,
				 12));
		FontMetrics fontMetrics = g.getFontMetrics();
		g.setColor(Color.black);
		g.drawString(text, 0 + 18, 0 + 1 + fontMetrics.getAscent());
		
		if (checked) {
	    	g.setColor(Color.black);
	    	g.fillRect(rectangle.x + 3, rectangle.y + 5, 2, 5);
	    	g.drawLine(rectangle.x + 4, rectangle.y + 8, rectangle.x + 9, rectangle.y + 3);
	    	g.drawLine(rectangle.x + 4, rectangle.y + 9, rectangle.x + 9, rectangle.y + 4);
	    }

		// PixelGrabber copies the image into ARGB ints row by row with scan width equal to width.
		// If grabbing fails, the trace is printed and the array may be only partly filled.
		int pixels[] = new int[width * height];
		PixelGrabber pg = new PixelGrabber(img, 0, 0, width, height, pixels, 0,
				width);
		try {
			pg.grabPixels();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return new WfImage(pixels, width, height, getCore(), 1);
	}
	
	private void blendPixels(int[] dest, int[] destAlpha, int destWidth, int[] sourcePix,
			int[] sourceAlpha, int sourceWidth, int x, int y) {
		int sourceHeight = sourcePix.length / sourceWidth;
		int destHeight = dest.length / destWidth;

		if (sourceAlpha == null) {
			// A missing alpha array counts as fully opaque (255 everywhere).
			sourceAlpha = createFilledArray(sourceWidth, sourceHeight, 255);
		}

		int xs, xe, ys, ye;
		// Clips the source to the destination: x=-3, sourceWidth 10, destWidth 20 gives columns
		// xs=3 to xe=10.
		xs = Math.max(0, -x);
		xe = Math.min(sourceWidth, destWidth - x);
		ys = Math.max(0, -y);
		ye = Math.min(sourceHeight, destHeight - y);

		int iDestA, iSourceA, iOutA;
		int iDestC, iSourceC;

		for (int i = ys; i < ye; i++) {
			for (int j = xs; j < xe; j++) {
				int destOffset = (j + x) + (i + y) * destWidth;
				iDestC = dest[destOffset] & 0xFFFFFF;
				iDestA = destAlpha[destOffset] & 0xFF;

				iSourceC = sourcePix[i * sourceWidth + j] & 0xFFFFFF;
				iSourceA = sourceAlpha[i * sourceWidth + j] & 0xFF;

				// source-over: outA = destA + sourceA - destA * sourceA
				if ((iOutA = (iDestA + iSourceA - (iDestA * iSourceA / 255))) == 0) {
					dest[destOffset] = 0;
				} else if (iSourceA == 255)
					dest[destOffset] = iSourceC;
				else {
					// Weights the destination colour by destA*(255-srcA)/outA and the source by
					// srcA*255/outA. With destA 0 and srcA 128 the factors are 0 and
					// (32768-128)/128 = 255, so the source colour stays almost whole.
					dest[destOffset] =
						colorAdd(
							colorAdjust(
								iDestC,
								iDestA * (255 - iSourceA) / iOutA),
							colorAdjust(
								iSourceC,
								((iSourceA << 8) - iSourceA) / iOutA));
				}

				// The combined alpha goes to the separate mask buffer, not into the colour pixel.
				destAlpha[destOffset] = iOutA;
			}
		}
	}

	private int[] createFilledArray(int width, int height, int color) {
		int[] result = new int[width * height];
		for (int i = 0; i < result.length; i++)
			result[i] = color;
		return result;
	}

	
	public final static int colorAdd(final int c1, final int c2) {
		// Clearing the low bit of red and green keeps the channel sums apart; carry bits at 0x100,
		// 0x10000 and 0x1000000 mark overflowing channels, and carry - (carry >> 8) turns each
		// into 0xFF, so red 200 + 100 saturates to 255.
		int sum = (c1 & 0xFEFEFF) + (c2 & 0xFEFEFF);
		int carry = sum & 0x1010100;
		return sum | (carry - (carry >> 8));
	}

	/**
	 * Adjust a color by a fixed-point scale factor
	 */
	public final static int colorAdjust(final int color, final int factor) {
		// Scales red and blue together and green separately by factor/256, so factor 128 roughly
		// halves each channel.
		return (((color & 0xFF00FF) * factor) & 0xFF00FF00 | ((color & 0xFF00) * factor) & 0xFF0000) >>> 8;
	}	
	
	public void paint(Graphics g) {
		WfGraphics bg = (WfGraphics) g;

		// The state is worked out afresh on every paint, from the flags as they are now.
		updateState();

		// check if the rendered images are available
		if (textMode) {
			// Both text images are rebuilt together when checkedImage is null; inport action 3
			// clears it to force this.
			if (checkedImage == null) {
				checkedImage = renderCheckboxImage(true);
				int[] pixels = checkedImage.getPixels();
				checkedMask = new WfImage(width, height, getCore(), 1);
				int[] maskPixels = checkedMask.getPixels();
				// Any pixel whose colour is not pure blue gets mask 255, so only the blue
				// background keeps a zero mask.
				for (int i = 0; i < maskPixels.length; i++) {
					int c = pixels[i] & 0xFFFFFF;
					if (c != 255) {
					 	maskPixels[i] = c = 255;
					}
						
				}
				
				uncheckedImage = renderCheckboxImage(false);
				pixels = uncheckedImage.getPixels();
				uncheckedMask = new WfImage(width, height, getCore(), 1);
				maskPixels = uncheckedMask.getPixels();
				for (int i = 0; i < maskPixels.length; i++) {
					int c = pixels[i] & 0xFFFFFF;
					if (c != 255) {
					 	maskPixels[i] = c = 255;
					}
						
				}
			}

			WfImage im = checked ? checkedImage : uncheckedImage;
			WfImage imMask = checked ? checkedMask : uncheckedMask;
			if (imMask != null && imMask._pixelsInitiated())
				im.setAlphaFromBlueMask(imMask);

			bg.drawWfImage(im, 0.0, 0.0);

		} else {
			buildStateImage(state);
			bg.setAntiAliasing(false);

			// A state image with no mask, at an unchanged size, is drawn directly; otherwise its
			// mask is first applied as alpha.
			if (stateMasks[state] == null
					&& width == getBounds().width
					&& height == getBounds().height) {
				bg.drawWfImage(stateImages[state], 0.0, 0.0);
			} else {
				if (stateMasks[state] != null) {
					stateImages[state].setAlphaFromBlueMask(stateMasks[state]);
				}
				bg.drawWfImage(stateImages[state], 0.0, 0.0);
			}
		}
	}
	
	public void processInportEvent(Wob source, int actionId) {
		// Actions 1 and 2 toggle only when the state differs, so repeating one does nothing, and
		// disabled blocks both. Action 3 takes new text, 4 and 5 enable and disable, and 6 reports
		// the checked flag through outport 6; the superclass then sees every action.
		if (actionId == 1 && !checked) {
			toggleChecked();
		}
		else if (actionId == 2 && checked) {
			toggleChecked();
		}
		else if (actionId == 3) {
			// The source of action 3 must be a TextWob, or the cast throws.
			String newText = ((TextWob)source)._value; 
			text = newText;
			checkedImage = null;
			repaint();
		}
		else if (actionId == 4) {
			disabled = false;
			repaint();
		}
		else if (actionId == 5) {
			disabled = true;
			repaint();
		}
		else if (actionId == 6) {
			sendBoolean(checked, 6);
		}
		
		super.processInportEvent(source, actionId);
	}

	public void readData(DataInputStream stream) {

		try {
			// Stream order: checked, textMode, then the text or five base/overlay name pairs, then
			// submit name and value. The writer must use this same order.
			checked = stream.readBoolean();
			textMode = stream.readBoolean();

			if (textMode) {
				text = stream.readUTF();
			} else {
				for (int i = 0; i < 5; i++) {
					baseImageNames[i] = stream.readUTF();
					overlayImageNames[i] = stream.readUTF();
				}
			}
			
			submitName = stream.readUTF();
			if (submitName.equals("")) {
				submitName = null;
			}
			submitValue = stream.readUTF();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * XOR with a five-position cycling key (63, 105, 75, 119, 27).
	 */
	private static String decrypt(String encText) {
		char[] strChar = encText.toCharArray();
		for (int i = 0, leni=strChar.length; i < leni; i++) {
			strChar[i] ^= (char) (i % 5) == 0 ? 63 : (char) (i % 5) == 1 ? 105 : (char) (i % 5) == 2 ? 75 : (char) (i % 5)==3 ? 119 : 27;
		}
		String result = new String(strChar);
		return result;
	}	
}
