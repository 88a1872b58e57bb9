/*
 * Renders the text of a TypeProperties into a cached ARGB image and draws it. paint compares the
 * current properties and component size with cached copies. When the text, font file or antialias
 * flag change, it calls buildGlyphs, which rasterizes each distinct character and rebuilds lookup.
 * Any config or size change re-runs layoutText into an alpha array, which is merged with the font
 * color into pixels and wrapped as bufferImage. buildGlyphs must run before measureLine,
 * charToIndex and layoutText, because they all read the fontInfo, fontPixels, lookup and FBB*
 * state it fills.
 */
package wobs.textwindow;

import com.galnotec.gui.WF;
import com.galnotec.project.OperatorAreaModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.util.StringTokenizer;

import javax.swing.JComponent;

public class TypeOperatorArea extends  OperatorAreaModel
{
	static final long serialVersionUID = -7819087166788988378L;
  private MemoryImageSource imSource;
  /**
   * Alpha sits in the top byte, matching the value paint packs into each entry of pixels.
   */
  private ColorModel model=new DirectColorModel(32, 0xFF0000, 0x00FF00, 0x0000FF, 0xFF000000);
  private Image bufferImage;

	/**
	 * ARGB buffer for the whole component area, reallocated only when the size changes.
	 */
	private int [] pixels;
	/**
	 * Raw grabbed glyph pixels written by layoutText; paint uses only their low byte.
	 */
	private int [] alpha;

	/**
	 * Size of the current pixel buffer; null forces an allocation on the first paint.
	 */
	private Dimension oldSize=null;

	/**
	 * Bit flags tested with & against prop.adjustment; for example 9 is LEFT|TOP.
	 */
	public static final int LEFT = 1;
	public static final int RIGHT = 2;
	public static final int CENTER = 4;
	public static final int TOP = 8;
	public static final int BOTTOM = 16;

	/**
	 * Indexes into a fontInfo row, whose slot 0 holds the character code.
	 */
	private final int BBw = 1;
	private final int BBh = 2;
	private final int BBxoff0x = 3;
	private final int BByoff0y = 4;
	private final int DWIDTH = 5;

	private boolean aa = true;
	private String  fileName;
	/**
	 * FBBx is the font's maximum advance, and a quarter of it is the width of a character without
	 * a glyph.
	 */
	private int FBBx;
	/**
	 * FBBy is the line height including leading; FBByo is minus the leading, so FBBy + FBByo is
	 * ascent + descent.
	 */
	private int FBBy;
	private int FBByo;
	private int [][] fontInfo;
	private int [][] fontPixels;
	private int fontColor = 0;

	private int justification;
	private String str = null;

	/**
	 * One entry per character of str: a glyph index, -1 for a character with no glyph, -2 for a
	 * newline.
	 */
	private int []  lookup = new int[0];

	@Override
	public void paint(Graphics g, JComponent parent, boolean highQuality)
	{
		TypeProperties prop = (TypeProperties)getWobModel().getWobProperties();

		// On the first paint str is null, so this is true and the caches get filled.
		boolean fontConfigChanged = (str == null || !str.equals(prop.initialText) || aa != prop.aa ||
																 justification != prop.adjustment || fontColor != prop.color.getRGB()  ||
																 !(prop.fileName.equals(fileName)));

		boolean sizeChanged =  (oldSize == null || oldSize.width != parent.getSize().width ||
																	oldSize.height != parent.getSize().height );

		if(sizeChanged)
		{
			oldSize = new Dimension(parent.getSize());

			pixels = new int[oldSize.width*oldSize.height];
		}

		// A reference comparison taken before str is reassigned, so it is true whenever the cached
		// String is a different object, even when the characters are equal.
		boolean fontChanged = str != prop.initialText;

		if(fontConfigChanged)
		{
		  try
		  {
		  	justification = prop.adjustment;

		  	fontColor = prop.color.getRGB();

		 	  str = prop.initialText;

		 	  // trimTrailing drops only trailing spaces, so they add no width to the last line.
		 	  str = trimTrailing(str);

		 	  //Has the font changed?
		 	  if(fontChanged || !prop.fileName.equals(fileName) || aa != prop.aa)
		  	{
		 	  	fileName = prop.fileName;

		  		aa = prop.aa;

		 	  	// buildGlyphs reads str, so str must already hold the trimmed text.
		 	  	buildGlyphs(fileName);
		  	}

		 	  char[] arr = str.toCharArray();

				// Rebuilt here as well so that a colour or justification change alone still leaves
				// lookup matching str.
				lookup = new int[arr.length];

				for(int i=0;i<lookup.length;i++)
				{
					lookup[i] = charToIndex(arr[i]);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		if(fontConfigChanged || sizeChanged)
		{
			// A fresh zeroed array, so pixels with no glyph stay fully transparent.
			alpha = new int[pixels.length];

			layoutText(alpha,oldSize.width,oldSize.height,false);

			for(int i=0;i<oldSize.width*oldSize.height;i++)
			{
				// The low byte of the grabbed glyph pixel becomes alpha, and RGB comes from
				// fontColor. A white glyph pixel 0xFFFFFFFF with colour 0xFF0000FF gives
				// 0xFF0000FF. The black background 0xFF000000 gives alpha 0.
				pixels[i]=((alpha[i]&0xFF)<<24) | (fontColor&0x00FFFFFF);
			}

			imSource=new MemoryImageSource(oldSize.width,oldSize.height,model,pixels,0,oldSize.width);

			bufferImage=Toolkit.getDefaultToolkit().createImage(imSource);
		}

		// The cached image is drawn on every call, even when nothing changed.
		g.drawImage(bufferImage, 0, 0, parent);
	}

  private String trimTrailing(String text)
  {
                // Only spaces count: "ab  " stops at i=2 and gives "ab". When nothing is trimmed,
                // the same instance is returned.
                int i=text.length();
                while(i>0 && text.charAt(i-1)==' ')i--;
                return i<text.length() ? text.substring(0,i) : text;
  }

  final int [] measureLine(int i, int limit)
  {
    // Sums advances from index i up to limit, clamped to lookup's length, and stops at a newline.
    // It returns {width, index reached}. Example: entries {0,-1,1} with advances 5 and 7 and FBBx
    // 12 give {5+3+7, 3}.
    int  w = 0;

    limit = Math.min(limit, lookup.length);

    for(; i < limit; i++)
    {
      int index = lookup[i];

      if(index == -1)
      {
        w += (FBBx >> 2);
      }
      else if(index == -2)
      {
         break;
      }
      else
      {
        w += fontInfo[index][DWIDTH];
      }
    }

    return new int[] {w, i};
  }

	final int charToIndex(int ch)
	{
	  // Newline maps to -2 before the search. Space is one of the glyphs buildGlyphs builds, so -1
	  // is left for other characters below space.
	  if(ch == '\n')return -2;

		for(int i = 0; i < fontInfo.length; i++) if(ch == fontInfo[i][0])
		{
		  return i;
		}

		return -1;
	}

	/*
	 * returns total height changed by wrapping
	 */
	public int layoutText(int[] pixels, int width, int height, boolean getTotalHeight)
	{
	  // With getTotalHeight true nothing is drawn; the returned yPos is the top of the last line,
	  // which the painting run uses to align the text to the bottom.
	  int start = 0;

	  int xPos = 0;
	  int yPos = 0;

	  //If this is the painting run determine starting position for text
	  if(!getTotalHeight)
	  {
  	  if((justification & BOTTOM) != 0)
  		{
  			// Example: height 100, FBBy 20 and a last-line offset of 40 start the text at y=40.
  			yPos = height - FBBy - layoutText(pixels,width,height,true);
  		}
  		else
  		{
  			yPos = 0;
  		}
	  }

	  //Get total string dimensions
		int [] line = measureLine(0, str.length());
		int lineLength = line[1];
		int lineWidth = line[0];

    String words = new String(str);

		//Wrap entire string
		while(lineWidth > width)
		{
		  int index = words.lastIndexOf(" ");

		  if(index != -1)
		  {
  		  line = measureLine(start, start+index);
  		  lineWidth = line[0];
  		  lineLength = line[1];

		    words = words.substring(0,index);
		  }
		  else
		  {
		    words = words.substring(0,words.length() - 1);

		    line = measureLine(start, start+words.length());
  		  lineWidth = line[0];
  		  lineLength = line[1];
		  }
		}

		// startLine is the index in str where the next line will begin.
		int startLine = lineLength;

		String words2 = str.substring(lineLength);

		// len counts down the glyphs left on the current line, and a new line is measured once it
		// reaches zero.
		int len = lineLength + 1;

		if((justification & RIGHT) != 0)
		{
			xPos = width - lineWidth;
		}
		else if((justification & CENTER) != 0)
		{
			xPos = width / 2 - lineWidth / 2;
		}

	  for(int i=0; i < lookup.length; i++)
	  {
	  	int index = lookup[i];

	  	if(index < 0)
	  	{
	  		if(index == -1)
	  		{
	  			xPos += (FBBx >> 2);
	  		}
	  		else if(index == -2) //-2 == '\n'
	  		{
   				//Skip whitespace
	  			startLine++;
  				// Each extra consecutive newline adds a line height, and words2 loses one
  				// character per newline to stay aligned with startLine.
  				while(((i+1)<lookup.length) && lookup[i+1] == -2)
  				{
  					i++;
  	  			yPos += FBBy + FBByo;
  					startLine++;
  	  			words2 = words2.substring(1);
  				}

	  			words2 = words2.substring(1);
	  		}

	  		len--;

	  		continue;
	  	}

	  	len--;

	  	if(len <= 0)
	  	{
	  	  //check if we're on a space
  			if(i > 0 && lookup[i] >= 0 && (fontInfo[lookup[i]][0] == ' ') && lookup[i-1] != -2 && lookup[i+1] >= 0)
	  		{
	  			startLine++;
	  			i++;
	  			index = lookup[i];
	  			words2 = words2.substring(1);
	  		}

	  		//Get new string dimensions
	  	  line = measureLine(startLine, str.length());
	  		lineWidth = line[0];
	  		lineLength = line[1];

	  		//Wrap text
				while(lineWidth > width)
				{
				  int index2 = words2.lastIndexOf(" ");

				  //Has whitespace
				  if(index2 != -1)
				  {
				    //Line begins with whitespace
				    if(index2 == 0)
				    {
				      do
				      {
				        index2++;
				      }
				      while(measureLine(startLine, startLine+index2)[0] < width);

				      index2--;

				      line = measureLine(startLine, startLine+index2);
				      lineWidth = line[0];
				      lineLength = line[1];
				    }
				    else
				    {
							line = measureLine(startLine, startLine+index2);
							lineWidth = line[0];
							lineLength = line[1];

				      words2 = words2.substring(0,index2);
				    }
				  }
				  else
				  {
				    words2 = words2.substring(0,words2.length() - 1);

		  	  	line = measureLine(startLine,startLine+words2.length());
						lineWidth = line[0];
						lineLength = line[1];
				  }
				}

				// len becomes the number of characters on the new line, and startLine moves past
				// them.
				len = lineLength - startLine;
	  		startLine+=len;

	  		words2 = str.substring(startLine);

	  		if((justification & RIGHT) != 0)
	  		{
	  			xPos = width - lineWidth;
	  		}
	  		else if((justification & CENTER) != 0)
	  		{
	  			xPos = width / 2 - lineWidth / 2;
	  		}
	  		else if((justification & LEFT) != 0)
	  		{
	  			xPos = 0;
	  		}

  			yPos += FBBy + FBByo;
	  	}

	  	if(!getTotalHeight)
	  	{
	  		// BByoff0y is 0 and BBh is ascent + descent, so this works out to yPos. Each glyph
	  		// box's top therefore lands on the line's top.
	  		int totalYoff = yPos + FBBy + FBByo - fontInfo[index][BByoff0y] - fontInfo[index][BBh];

	  		if(totalYoff >= height)
	  		{
	  			break;
	  		}

	  		// Row-major target index of the glyph box's top-left corner.
	  		int charPixel = totalYoff * width + xPos + fontInfo[index][BBxoff0x];
	  		int fontPixel = 0;

	  		for(int h=0; h < fontInfo[index][BBh]; h++)
	  		{
	  			// Rows above the image are skipped, and fontPixel still moves by one glyph row to
	  			// stay in step.
	  			if(charPixel < 0)
	  			{
	  				charPixel += width;
	  				fontPixel += fontInfo[index][BBw];

	  				continue;
	  			}
	  			else if(totalYoff+h >= height)
	  			{
	  				break;
	  			}

	  			for(int w=0; w < fontInfo[index][BBw] && (xPos+w)<width; w++)
	  			{
	    			pixels[charPixel+w] = fontPixels[index][fontPixel++];
	  			}

					charPixel += width;
	  		}
	  	}

	  	// Advance by DWIDTH, which buildGlyphs sets equal to the character width.
	  	xPos+=fontInfo[index][DWIDTH];
	  }

		return yPos;
	}

	private static Font createFont(String fileName)
	{
		// Removes the last four characters of the name.
		String name = fileName.substring(0, fileName.length() - 4);

		StringTokenizer st = new StringTokenizer(name, "");

		// Family, style name and point size are read as three tokens in that order. A missing
		// token throws NoSuchElementException and a bad size throws NumberFormatException;
		// buildGlyphs catches both.
		String type = st.nextToken();
		String fontStyle = st.nextToken();
		int size = Integer.parseInt(st.nextToken());

		int style = 0;

		// When no style name matches, style stays 0, which is Font.PLAIN.
		if(fontStyle.equals(decryptString("")))
		{
			style = Font.BOLD;
		}
		else if(fontStyle.equals(decryptString("")))
		{
			style = Font.ITALIC;
		}
		else if(fontStyle.equals(decryptString("")))
		{
			style = Font.BOLD + Font.ITALIC;
		}

		return new Font(type, style, size);
	}

	public synchronized void buildGlyphs(String fileName)
	{
		try
		{
			Font result;

		  char[] textArr = str.toCharArray();
		  char[] textArr2 = str.toCharArray();
		  int length2 = 0;

		  // Collects the distinct characters of str at or above space, in first-seen order. For
		  // example, "aba\n" yields a, b.
		  for(int i=0;i<textArr.length;i++)
		  {
		    boolean has = true;
		    char character = textArr[i];

		    if(character < ' ')
		    {
		      continue;
		    }

        // Each new character is checked against every character already kept.
        for(int j=0;j<length2;j++)
  		  {
  		    if(character == textArr2[j])
  		    {
  		      has = false;
  		    }
  		  }

  		  if(has)
  		  {
  		    textArr2[length2++] = character;
  		  }
 		  }

 		  int [] arr = new int[length2];

 		  for(int i=0;i<length2;i++)
 		  {
 		    arr[i] = textArr2[i];
 		  }

 		  result = createFont(fileName);

  		Toolkit toolkit = Toolkit.getDefaultToolkit();

  		FontMetrics fontMetrics = toolkit.getFontMetrics(result);

			FBBx = fontMetrics.getMaxAdvance();

			FBBy = fontMetrics.getMaxAscent() + fontMetrics.getMaxDescent() + fontMetrics.getLeading();

			FBByo = -fontMetrics.getLeading();

			int length = arr.length;

			fontInfo = new int[length][];
			fontPixels = new int[length][];

			// A single offscreen image sized to the maximum advance and line height is reused for
			// every glyph.
			Image theImage = WF.mainFrame.createImage(FBBx,FBBy);

			for(int i = 0; i < length; i++)
			{
				int ch = arr[i];

				char ch2 = (char)ch;

				int charWidth = fontMetrics.charWidth(ch2);
				int height = fontMetrics.getMaxAscent() + fontMetrics.getMaxDescent();

				// Row layout: code, box width, box height, x offset 0, y offset 0, advance.
				fontInfo[i] = new int[] {ch, charWidth, height, 0, 0, charWidth};

				fontPixels[i] = new int[fontInfo[i][BBw] * fontInfo[i][BBh]];

				Graphics g=theImage.getGraphics();

				g.setFont(result);
				g.setColor(Color.black);
				// Clearing to black makes uncovered pixels grab as black, and paint turns that
				// into alpha 0.
				g.fillRect(0,0,500,500);
				g.setColor(Color.white);

				// Drawing at the maximum ascent as baseline puts the glyph at the top of its box.
				g.drawString("" + ch2, 0, fontMetrics.getMaxAscent());

				//Grab the rendered glyph pixels
				try
				{
					(new PixelGrabber(theImage, 0, 0, fontInfo[i][BBw],fontInfo[i][BBh],fontPixels[i],0, fontInfo[i][BBw])).grabPixels();
				}
				catch(Exception _e)
				{
					_e.printStackTrace();
				}
			}

			char[] arr2 = str.toCharArray();

			// Glyph indexes change with each rebuild, so lookup is remapped against the new table.
			lookup = new int [arr2.length];

			for(int i=0;i<lookup.length;i++)
			{
				lookup[i] = charToIndex(arr2[i]);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private static String decryptString(String s)
  {
    char[] arr = s.toCharArray();

    // Each character is XORed with a key that repeats every five positions; position 4 keeps the
    // initial value 4. Applying the method twice returns the input.
    for(int i=0,len=arr.length;i<len;i++)
    {
      int chChar=4;

      switch(i%5)
      {
        case 0:chChar=(char)'S';break;
        case 1:chChar=(char)'i';break;
        case 2:chChar=(char)'\u001c';break;
        case 3:chChar=(char)'3';break;
      }

      arr[i]^=chChar;
    }

    return new String(arr);
  }
}
