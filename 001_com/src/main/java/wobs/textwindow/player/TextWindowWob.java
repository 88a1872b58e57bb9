/*
 * Shows a text string in a fixed-size box. Each distinct character of the text is rasterized into
 * an int-pixel glyph table, and on every paint those glyphs are wrapped and copied into a pixel
 * buffer. readData sets the text, font, colors and alignment. load builds or shares the glyph
 * table and maps each character to a glyph index. draw uses those indices to break lines by
 * measured width and place glyphs, and paint turns the drawn buffer into an alpha mask over the
 * background color. Inport events change the text, color or font and force a reload or repaint.
 */
package wobs.textwindow.player;

import com.galnotec.player.WfGraphics;
import com.galnotec.player.WfImage;
import com.galnotec.player.Wob;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.PixelGrabber;
import java.io.DataInputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.StringTokenizer;

import wobs.color.player.ColorWob;
import wobs.number.player.NumberWob;
import wobs.text.player.TextWob;

public class TextWindowWob extends Wob {

	// port IDs
	private final int codeOne = 1; // text
	private final int codeTwo = 2; // submit
	private final int codeThree = 3; // append text
	private final int codeFour = 4; // color
	private final int codeFive = 5; // text size
	

	// possible alignment constants
	public static final int LEFT = 0x0001;
	public static final int RIGHT = 0x0002;
	public static final int CENTER = 0x0004;
	public static final int TOP = 0x0008;
	public static final int BOTTOM = 0x0010;
	
	// data from file
	public boolean antialias;
	public int FBBx;
	public int FBBy;
	public int FBBxo;
	public int FBByo;
	/**
	 * Rows built by load use x and y offset 0 and an advance equal to the width, and the row
	 * arrays may be the same ones held by another window.
	 */
	public int[][] fontInfo; // and_char, w, h, x-offset, y-offset, advance
	public int[][] fontPixels;
	private int backgroundColor = 0x00000000;
	private int alignFlags;
	private String text = null;
	/**
	 * One entry per character of text: a fontInfo row index, -1 for a character with no row, or -2
	 * for a newline; rebuilt by load after each text change.
	 */
	private int[] glyphIndices = new int[0];

	// temp data
	private int width = 0, height = 0;
	private int[] pixelBuffer;
	
	// temp data for exports
	private String propertyName;
	private Font font;

	// arrangement
	private boolean fontShared = false;

	// submit name
	private String submitName = null;

	// java2 hook
	private TextWindowWob$Java2Specific java2Helper = null;

	// memory monitoring
	public int getMemoryUsage() {
		// Counts four bytes per int; glyph pixels are left out while the table is shared with
		// another window, so shared tables are not charged here.
		int result = 0;
		if (pixelBuffer!=null)
			result += pixelBuffer.length*4;
		if (!fontShared && fontPixels!=null) {
			for (int i=0; i<fontPixels.length; i++) {
				result += fontPixels[i].length*4;
			}
		}
		return result;
	}

	// data export
	public String getSubmitName() {
		return submitName;
	}
	public String[] getSubmitValues() {
		return new String[] {""+text};
	}
	
	// initialization
	public void init() {
		// optional Java 2 helper for antialiased glyphs
		String value = System.getProperty(xorDecode(""));
		// With no helper, load renders every glyph through the display's plain image instead of
		// the antialiased path.
		if (!value.startsWith(xorDecode(""))) {
			java2Helper = new TextWindowWob$Java2Specific(this);
		}
	}

	// strip trailing spaces
	private String trimTrailingSpaces(String s) {
		// Walks back from the end past spaces only, so "ab  " gives "ab" and an all-space string
		// gives the empty string; tabs and newlines stay.
		int i = s.length();
		while (0<i && s.charAt(i-1)==' ')
			--i;
		if (i<s.length())
			return s.substring(0, i);
		return s;
	}

	// run analysis and sizing
	final int[] measureRun(int start, int breakPoint) {
		// Sums advances from start up to the smaller of breakPoint and the glyph count, stopping
		// early at a newline, and returns {width, index reached}. With FBBx 20, a glyph of advance
		// 8, then a character with no row, then another glyph of 8 give 8+5+8 = 21.
		int width = 0;
		int end = Math.min(breakPoint, glyphIndices.length);
		int i = start;
		for (; i<end; ++i) {
			int index = glyphIndices[i];
			if (index==-1) // space
				width += FBBx>>2;
			else if (index==-2) { // carriage return
				break;
			}
			else
				width += fontInfo[index][5];
		}
		return new int[] {width, i};
	}
	final int glyphIndexOf(int ch) {
		// Linear search by character code; characters below 32 other than newline are never
		// loaded, so they come back as -1 and take a space's width.
		if (ch==(int) '\n')
			return -2; // newline
		for (int i=0; i<fontInfo.length; i++) {
			if (ch==fontInfo[i][0])
				return i;
		}
		return -1; // unknown char; show space
	}
	
	// the drawing, sizing, and measuring function
	public int draw(int[] pixels, int w, int h, boolean sizingOnly) {
		// For bottom alignment it first runs itself in sizing mode to learn the top of the last
		// line, then starts that far up, so the last line's top lands at h-FBBy.
		width = w;
		height = h;
		int advance = 0, advanceHeight = 0;
		if (!sizingOnly) {		
			if ((alignFlags & BOTTOM)!=0)
				advanceHeight = h-FBBy-draw(pixels, w, h, true);
		}
		
		// find the maximum break for autowrapping.
		int[] measure;
		// First line: measure the whole text, and while it is wider than w cut back to the last
		// space and re-measure; with no space left, drop one character at a time.
		measure = measureRun(0, text.length());
		int breakI = measure[1];
		int breakWidth = measure[0];
		// measure, and retract the string until it fits
		String retractedString = new String(text);
		int retractedIndex = 0;
		while (breakWidth>w) {
			int lastSpace = retractedString.lastIndexOf(" ");
			if (lastSpace!=-1) {
				measure = measureRun(retractedIndex, retractedIndex+lastSpace);
				breakWidth = measure[0];
				breakI = measure[1];
				retractedString = retractedString.substring(0, lastSpace);
				continue;
			}
			retractedString = retractedString.substring(0, retractedString.length()-1);
			measure = measureRun(retractedIndex, retractedIndex+retractedString.length());
			breakWidth = measure[0];
			breakI = measure[1];
		}
		int runLength = breakI;
		int currentLineCharCount;
		// charsSinceBreak is the text index where the next line starts, and autoWrapNextText is
		// the text from there on. breakI becomes a countdown of glyphs on the current line: a run
		// ending at index 3 gives 4, and the decrements reach 0 at entry 3, the first glyph of the
		// next line.
		int charsSinceBreak = runLength;
		String autoWrapNextText = text.substring(charsSinceBreak);
		breakI++;
		
		// calculate starting offset
		if ((alignFlags & RIGHT)!=0)
			advance = w-breakWidth;
		else if ((alignFlags & CENTER)!=0)
			advance = w/2-breakWidth/2;

		// do each character
		for (int i=0; i<glyphIndices.length; i++) {
			int index = glyphIndices[i];
			if (index<0) {
				if (index==-1) { // space
					advance += FBBx>>2;
				}
				else if (index==-2) { // carriage return
					// A newline moves the next-line start past itself, and each further newline
					// right after it adds one line height and trims the tail text.
					charsSinceBreak++;
					while (i+1<glyphIndices.length && glyphIndices[i+1]==-2) { // additional carriage returns
						i++;
						advanceHeight += FBBy+FBByo;
						charsSinceBreak++;
						autoWrapNextText = autoWrapNextText.substring(1);
					}
					autoWrapNextText = autoWrapNextText.substring(1);
				}
				breakI--;
			}
			else {
				// decrement run
				breakI--;
				
				// run is over . . .
				if (breakI<=0) {
					// A space glyph that ends a run is skipped unless it follows a newline or the
					// next entry is negative, so the wrapped line does not begin with it; if it
					// was the last entry, nothing more is drawn.
					if (i>0 && glyphIndices[i]>=0 && fontInfo[glyphIndices[i]][0]==32 && glyphIndices[i-1]!=-2 && (i+1>=glyphIndices.length || glyphIndices[i+1]>=0)) {
						charsSinceBreak++;
						i++;
						if (i>=glyphIndices.length)
							continue;
						else {
							index = glyphIndices[i];
							autoWrapNextText = autoWrapNextText.substring(1);
						}
					}
					
					// Next line: measure from its start to the end, then retract as for the first
					// line; a leading space (lastSpace 0) instead grows the run while it stays
					// narrower than w, then steps back one.
					measure = measureRun(charsSinceBreak, text.length());
					breakWidth = measure[0];
					breakI = measure[1];
					// measure, and retract the string until it fits
					retractedString = autoWrapNextText;
					while (breakWidth>w) {
						int lastSpace = retractedString.lastIndexOf(" ");
						if (lastSpace!=-1) {
							if (lastSpace == 0) {
								while ((measureRun(charsSinceBreak, charsSinceBreak+(++lastSpace))[0] < w))
									;
								--lastSpace;
								measure = measureRun(charsSinceBreak, charsSinceBreak+lastSpace);
								breakWidth = measure[0];
								breakI = measure[1];
								continue;
							}
							measure = measureRun(charsSinceBreak, charsSinceBreak+lastSpace);
							breakWidth = measure[0];
							breakI = measure[1];
							retractedString = retractedString.substring(0, lastSpace);
							continue;
						}
						retractedString = retractedString.substring(0, retractedString.length()-1);
						measure = measureRun(charsSinceBreak, charsSinceBreak+retractedString.length());
						breakWidth = measure[0];
						breakI = measure[1];
					}
					runLength = breakI;
					// measureRun returns an absolute index, so subtracting the line start gives
					// the line's glyph count, which becomes the new countdown.
					currentLineCharCount = runLength-charsSinceBreak;
					breakI = currentLineCharCount;
					charsSinceBreak += currentLineCharCount;
					autoWrapNextText = text.substring(charsSinceBreak);
					
					// calculate starting offset
					if ((alignFlags & RIGHT)!=0)
						advance = w-breakWidth;
					else if ((alignFlags & CENTER)!=0)
						advance = w/2-breakWidth/2;
					else if ((alignFlags & LEFT)!=0)
						advance = 0;
					// Line height is FBBy+FBByo, which after load is max ascent plus max descent:
					// ascent 12, descent 3 and leading 2 give FBBy 17 and FBByo -2, a step of 15
					// pixels.
					advanceHeight += FBBy+FBByo;
				}
				
				if (!sizingOnly) {
					// this part draws the image
					int sy = advanceHeight+FBBy+FBByo-fontInfo[index][2]-fontInfo[index][4];
					if (sy >= h) // off of the canvas
						return advanceHeight;
					int canvasPos = 0;
					canvasPos += sy*w+advance+fontInfo[index][3];
					int gpos = 0;
					for (int y=0; y<fontInfo[index][2]; y++) {
						// Rows above the canvas are skipped while canvasPos and the glyph read
						// position move on together.
						if (canvasPos<0) {
							canvasPos += w;
							gpos += fontInfo[index][1];
							continue;
						}
						if (sy+y>=h) // off of the canvas
							break;
						for (int x=0; x<fontInfo[index][1]; x++) {
							if ((advance+x)>=w)
								break;
							// Glyph pixels replace buffer pixels outright, with no blending
							// against earlier glyphs.
							pixels[canvasPos+x] = fontPixels[index][gpos++];
						}
						canvasPos += w;
					}
				}
				
				advance += fontInfo[index][5];
			}
		}
		return advanceHeight;
	}

	// font parsing
	private static Font parseFont(String s) {
		// The remaining text must yield a family, a style word and a point size as three tokens; a
		// style word matching none of the three gives plain style (0), and a missing token throws
		// into readData's handler.
		s = s.substring(0, s.length()-4); // remove the four-character extension
		java.util.StringTokenizer st = new java.util.StringTokenizer(
			s,
			""
		);
		String family = st.nextToken();
		String styleString = st.nextToken();
		int size = Integer.parseInt(st.nextToken());
		int style = 0;
		if (styleString.equals(xorDecode("")))
			style = Font.BOLD;
		else if (styleString.equals(xorDecode("")))
			style = Font.ITALIC;
		else if (styleString.equals(xorDecode("")))
			style = Font.BOLD+Font.ITALIC;
		return new Font(family, style, size);
	}
	
	// load in font data
	public void load() {
	// determine necessary char data
		getCore()._pause(true);

		// share glyphs with other text windows using the same font
		for (Enumeration e = getCore()._getRootScene()._getDescendants(false).elements(); e.hasMoreElements(); ) {
			// Adopts the table of any window with an equal font and the same antialias flag when
			// it holds more glyphs than the table held so far, so the largest matching table wins.
			Wob node = (Wob) e.nextElement();
			if (node instanceof TextWindowWob) {
				TextWindowWob t = (TextWindowWob) node;
				if (t.fontInfo!=null) {
					if (
						t.font.equals(font) &&
						t.antialias==antialias &&
						(
							this.fontInfo==null ||
							t.fontInfo.length>this.fontInfo.length
						)
					) {
						FBBx = t.FBBx;
						FBBy = t.FBBy;
						FBBxo = t.FBBxo;
						FBByo = t.FBByo;
						fontInfo = t.fontInfo;
						fontPixels = t.fontPixels;
						fontShared = true;
					}
				}
			}
		}

		char[] chars0 = text.toCharArray();
		char[] chars = text.toCharArray();
		int charsP = 0;
		// Collects each distinct character of text at 32 or above in first-seen order, reusing
		// chars as scratch space; "aba\n" gives {a, b}.
		for (int i=0; i<chars0.length; i++) {
			boolean missing = true;
			char ch = chars0[i];
			if (ch<32) continue;
			for (int j=0; j<charsP; j++) {
				if (ch==chars[j]) {
					missing = false;
				}
			}
			if (missing)
				chars[charsP++] = ch;
		}
		char[] out = new char[charsP];
		for (int i=0; i<out.length; i++) {
			out[i] = chars[i];
		}
		chars = out;
		
		// load, if necessary
		int[][] oldInfo = fontInfo;
		int[][] oldPixels = fontPixels;
		fontInfo = null;
		if (fontInfo == null) {
		
		// create necessary arrays and data
		try {
		// metrics
		Graphics g = null;
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
		// FBBx and FBBy also size the band image each glyph is drawn into.
		FBBx = fm.getMaxAdvance();
		FBBy = fm.getMaxAscent()+fm.getMaxDescent()+fm.getLeading();
		FBBxo = 0;
		FBByo = -fm.getLeading();
		// glyph arrays
		int glyphCount = chars.length;
		fontInfo = new int[glyphCount][];
		fontPixels = new int[glyphCount][];
		
		// for each char, find data and pixels
		fontShared = false;
		Image bandImg = null;
		if (java2Helper != null && antialias)
			bandImg = TextWindowWob$Java2Specific.createImage(java2Helper, FBBx, FBBy);
		else
			bandImg = getCore().getDisplay()._createImage(FBBx, FBBy);
		for (int i=0; i<glyphCount; i++) {
			// if shared, then copy
			boolean useExisting = false;
			if (oldInfo!=null) {
				for (int j=0; j<oldInfo.length; j++) {
					// A row with a matching character code is reused as-is, pixels included, and
					// rendering is skipped.
					if (chars[i]==oldInfo[j][0]) {
						fontInfo[i] = oldInfo[j];
						fontPixels[i] = oldPixels[j];
						useExisting = true;
					}
				}
			}
			// info and pixels
			if (!useExisting) {
				int and_char = chars[i];
				char ch = (char) and_char;
				int w = fm.charWidth(ch), h, x, y;
				// Every glyph gets the full ascent plus descent height and its charWidth, so a
				// zero-width character gets an empty pixel array.
				h = fm.getMaxAscent()+fm.getMaxDescent();
				x = 0;
				y = 0;
				int advance = w;
				fontInfo[i] = new int[] { // and_char, w, h, x, y, advance
					and_char,
					w,
					h,
					x,
					y,
					advance
				};
				// pixels
				fontPixels[i] = new int[w*h];
				
				// create char pixels
				if (java2Helper != null && antialias)
					java2Helper.createCharacterPixels(font, fm, bandImg, i, ch, w, h);
				else {
					// Plain path: a black background with the character drawn white at the
					// max-ascent baseline, then the top-left w by h pixels are grabbed into this
					// glyph's array.
					g = bandImg.getGraphics();
					g.setFont(font);
					g.setColor(Color.black);
					g.fillRect(0,0,500,500);
					g.setColor(Color.white);
					g.drawString(""+ch, 0, fm.getMaxAscent());
					
					PixelGrabber pg = null;
					try {
						pg = new PixelGrabber(bandImg, 0,0, w,h, fontPixels[i], 0, w);
						pg.grabPixels();
					} catch (Exception e) {
						// glyph stays blank
					}
				}
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		}

		// set up indices
		buildGlyphIndices();
		
		// Reached even after a failure above, since exceptions while building the table are caught
		// and printed inside load.
		getCore()._pause(false);
	}
	private void buildGlyphIndices() {
		// Must run after fontInfo is final, because the indices point into it.
		char[] chars = text.toCharArray();
		glyphIndices = new int[chars.length];
		for (int i=0; i<glyphIndices.length; i++)
			glyphIndices[i] = glyphIndexOf(chars[i]);
	}

	// repaint and updates
	public void prepareForSceneRender() {
		super.prepareForSceneRender();
		// check for updates
		if (!propertyName.equals("")) {
			// Polled on every render; a changed string replaces the text, reloads glyphs and
			// repaints, while an empty propertyName turns this off.
			String s = (String) getCore().getProperty(propertyName);
			if (s!=null && !s.equals(text)) {
				text = s;
				load();
				repaint();
			}
		}
	}

	public void paint(Graphics g) {
		WfGraphics wfg = (WfGraphics) g;
		
		// fontInfo is null before the first load and after a font size or name change, so the
		// table is rebuilt here on demand.
		if (fontInfo == null)
			load();

		// canvas size
		width = getBounds().width;
		height = getBounds().height;

		int[] bImgPixels = null;
		int[] imgPixels = getCore()._getTmpIntArray(width*height);
		
        // clear image buffer
        bImgPixels = imgPixels;
        int wh = width*height;
        // Fills row 0 with the background color, then copies that row down to every other row.
        Arrays.fill(bImgPixels, 0, width, backgroundColor);
        for (int i=1; i<height; i++) {
            System.arraycopy(bImgPixels, 0, bImgPixels, i*width, width);
        }

		// setup pixels for alpha data
		if (pixelBuffer == null || pixelBuffer.length < wh)
			pixelBuffer = new int[wh];
		else {
	        // pixelBuffer is kept between paints and only grows; a reused buffer is cleared to
	        // zero so earlier glyphs don't remain.
	        Arrays.fill(pixelBuffer, 0, width, 0x00000000);
	        for (int i=1; i<height; i++) {
	            System.arraycopy(pixelBuffer, 0, pixelBuffer, i*width, width);
	        }
        }
        // draw into image
        draw(pixelBuffer, width, height, false);
		// alphaize it into the imgPixels
        WfImage wfImg = new WfImage(imgPixels, width,height, getCore(), 1);
        // The drawn glyphs, white on a black or transparent ground, serve as the blue-channel mask
        // that gives the background image its alpha.
        wfImg.setAlphaFromBlueMask(new WfImage(pixelBuffer, width,height, getCore(), 1));

		// return image
		wfg.drawWfImage(wfImg, 0.0,0.0);
	}
	
	// loading data
	public void readData(DataInputStream in) {
		// Fields are read in stream order: antialias, alignment flags, background color, text,
		// font spec, property name, submit name; a failure part way leaves the later fields as
		// they were.
		try {
			antialias = in.readBoolean();
			alignFlags = in.readInt();
			backgroundColor = in.readInt();
			text = in.readUTF();
			// trim extraneous spaces
			text = trimTrailingSpaces(text);
			font = parseFont(in.readUTF());
			propertyName = in.readUTF();
			submitName = in.readUTF();
			if (submitName.equals(""))
				submitName = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// events
	public void processInportEvent(Wob source, int inPort) {
		if (inPort==codeOne) {
			text = ((TextWob) source)._value;
			text = trimTrailingSpaces(text);
			load();
			repaint();
		}
		else if (inPort==codeTwo) {
			sendText(text, 1);
		}
		else if (inPort==codeThree) {
			String s = ((TextWob) source)._value;
			if (s.equals("")) { // backspace
				// Drops the last character, and empty text stays empty.
				text = text.substring(0, Math.max(0, text.length()-1));
			}
			else {
				text += s;
			}
			load();
			repaint();
		}
		else if (inPort==codeFour) {
			backgroundColor = ((ColorWob) source)._color;
			repaint();
		}
		else if (inPort==codeFive) {
			// The size is truncated and clamped to at least 1; clearing fontInfo makes the next
			// paint rebuild glyphs at the new size.
			int newSize = Math.max(1, (int) ((NumberWob) source)._value);
			font = new Font(font.getName(), font.getStyle(), newSize);
			fontInfo = null;
			repaint();
		}
		else if (inPort==codeFive+1) {
			// Port 6 sets the font family and keeps the style and size.
			String newName = ((TextWob) source)._value;
			font = new Font(newName, font.getStyle(), font.getSize());
			fontInfo = null;
			repaint();
		}
		// Every port, handled here or not, is also passed on to Wob.
		super.processInportEvent(source, inPort);
	}
	
	private static String xorDecode(String str) {
		// XORs each character with a key that cycles through five values by position (position 7
		// uses 7%5=2, key 26), so applying it twice returns the input.
		char[] chars = str.toCharArray();
		for (int i=0, N=chars.length; i<N; i++) {
			int key;
			switch (i%5) {
				case 0: key = 60; break;
				case 1: key = 72; break;
				case 2: key = 26; break;
				case 3: key = 26; break;
				default: key = 55; break;
			}
			chars[i] ^= key;
		}
		return new String(chars);
	}
}
