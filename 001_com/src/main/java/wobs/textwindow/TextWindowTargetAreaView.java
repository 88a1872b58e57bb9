/*
 * Paints a text window's text into an ARGB image built from per-character bitmaps rather than
 * drawing strings directly. paintContents compares the cached text, colour, alignment, font file
 * name and anti-alias flag with the current TypeProperties. A change of text, font or flag calls
 * rebuildGlyphs, which renders each distinct character once in white on black and grabs its
 * pixels. The text is then mapped to glyph indices and laid out with word wrapping by layoutText
 * into an intensity buffer. That buffer is combined with the colour into a MemoryImageSource
 * image, which is redrawn on every paint until the state or the size changes.
 */
package wobs.textwindow;

import com.galnotec.gui.WF;
import com.galnotec.project.TargetAreaView;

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

public class TextWindowTargetAreaView extends TargetAreaView {
    /**
     * Cached result image, recreated only when the text state or the component size changes.
     */
    private Image textImage;

    private MemoryImageSource imageSource;

    /**
     * 32-bit ARGB layout matching how paintContents packs alpha into the top byte and the colour
     * into the low 24 bits.
     */
    private ColorModel colorModel = new DirectColorModel(32, 0xff0000, 0x00ff00, 0x0000ff,
            0xff000000);

    private int pixels[];

    private int alphaPixels[];

    private Dimension lastSize = null;

    /**
     * The alignment values are tested as bits, so horizontal and vertical flags can be combined;
     * for example, ALIGN_CENTER | ALIGN_BOTTOM is 20.
     */
    public static final int ALIGN_LEFT = 1;

    public static final int ALIGN_RIGHT = 2;

    public static final int ALIGN_CENTER = 4;

    public static final int ALIGN_TOP = 8;

    public static final int ALIGN_BOTTOM = 16;

    private final int KIND_ONE = 1;

    private final int KIND_TWO = 2;

    private final int KIND_THREE = 3;

    private final int KIND_FOUR = 4;

    private final int KIND_FIVE = 5;

    private boolean smooth = true;

    private String fileName;

    /**
     * Taken from the font metrics; a quarter of it is the advance used for characters that have no
     * glyph.
     */
    private int maxAdvance;

    /**
     * Max ascent plus max descent plus leading; lines are placed lineHeight + leading apart, and
     * leading holds the negated font leading, so each line step is ascent plus descent.
     */
    private int lineHeight;

    private int leading;

    /**
     * One row per distinct printable character of the text, built by rebuildGlyphs and found by
     * glyphIndexOf; glyphPixels holds the matching grabbed pixels, row by row.
     */
    private int glyphMetrics[][];

    private int glyphPixels[][];

    private int colorRgb = 0;

    private int alignment;

    private String text = null;

    /**
     * Glyph row for each character of the text: -1 for a character without a glyph and -2 for a
     * newline.
     */
    private int[] glyphIndices = new int[0];

    @Override
    public void paintContents(Graphics g) {
        TypeProperties props = (TypeProperties) _getWobModel().getWobProperties();
        boolean doFontSwap = (text == null) || !text.equals(props.initialText)
                || smooth != props.aa || alignment != props.adjustment
                || colorRgb != props.color.getRGB() || !props.fileName.equals(fileName);
        // A size change only reallocates the output buffer; the image below is rebuilt for either
        // kind of change.
        boolean doSizeSwap = lastSize == null || lastSize.width != getSize().width
                || lastSize.height != getSize().height;

        if (doSizeSwap) {
            lastSize = new Dimension(getSize());
            pixels = new int[lastSize.width * lastSize.height];
        }
        // A reference comparison, evaluated before text is replaced below.
        boolean hasTextChanged = text != props.initialText;
        if (doFontSwap)
            try {
                alignment = props.adjustment;
                colorRgb = props.color.getRGB();
                text = props.initialText;

                text = trimTrailingSpaces(text);
                // Glyphs are rebuilt only when the text, the font file or the anti-alias flag
                // changed; a colour or alignment change reuses them and only recomputes the
                // indices.
                if (hasTextChanged || !props.fileName.equals(fileName)
                        || smooth != props.aa) {
                    fileName = props.fileName;
                    smooth = props.aa;
                    rebuildGlyphs(fileName);
                }

                {
                    char[] array = text.toCharArray();
                    glyphIndices = new int[array.length];
                    for (int i = 0; i < glyphIndices.length; i++)
                        glyphIndices[i] = glyphIndexOf(array[i]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        // Glyph pixels are white on black, so the low (blue) byte of each grabbed pixel is its
        // coverage and becomes the alpha byte; for example, 0xff808080 with colour 0x3366cc gives
        // 0x803366cc.
        if (doFontSwap || doSizeSwap) {
            alphaPixels = new int[pixels.length];
            layoutText(alphaPixels, lastSize.width, lastSize.height, false);
            for (int i = 0; i < lastSize.width * lastSize.height; i++)
                pixels[i] = (alphaPixels[i] & 0xff) << 24 | (colorRgb & 0xffffff);
            imageSource = new MemoryImageSource(lastSize.width, lastSize.height, colorModel, pixels, 0,
                    lastSize.width);
            textImage = Toolkit.getDefaultToolkit().createImage(imageSource);

        }
        g.drawImage(textImage, 0, 0, this);
    }

    /**
     * Drops only trailing ' ' characters; a string of spaces becomes empty.
     */
    private String trimTrailingSpaces(String s) {
        int i = s.length();
        while (i > 0 && s.charAt(i - 1) == ' ')
            i--;
        return i < s.length() ? s.substring(0, i) : s;
    }

    /**
     * Sums glyph advances from start up to end, clamped to the array length, and returns {width,
     * index where it stopped}. It stops early at a newline, and a character without a glyph counts
     * as a quarter of maxAdvance: with maxAdvance 20, advances 7 and 9 plus one unknown character
     * give a width of 21.
     */
    final int[] measureRange(int start, int end) {
        int r = 0;
        int x = start;
        end = Math.min(end, glyphIndices.length);
        for (; x < end; x++) {
            int num = glyphIndices[x];
            if (num == -1)
                r += maxAdvance >> 2;
            else if (num == -2)
                break;
            else
                r += glyphMetrics[num][5];
        }
        return new int[]{r, x};
    }

    /**
     * A linear search over the glyph ids. A newline maps to -2 before the search, and any other
     * character not in the table, such as another control character, maps to -1.
     */
    final int glyphIndexOf(int ch) {
        if (ch == '\n')
            return -2;
        for (int i = 0; i < glyphMetrics.length; i++) {
            if (ch == glyphMetrics[i][0])
                return i;
        }
        return -1;
    }

    /**
     * Lays the text out into 'destination' and returns the y offset of the last line.
     * With 'measureOnly' nothing is drawn, only the layout is computed.
     */
    public int layoutText(int[] destination, int width, int height, boolean measureOnly) {

        int x = 0;
        int y = 0;
        int z;
        // For bottom alignment, a measuring pass first returns the y of the last line, and drawing
        // starts that far plus one line height above the bottom: height 100, lineHeight 20 and a
        // last line at 40 give a starting y of 40.
        if (!measureOnly) {
            y = (alignment & ALIGN_BOTTOM) != 0 ? (height - lineHeight - layoutText(destination,
                    width, height, true)) : 0;
        }

        // First line: measure up to the first newline; while it is too wide, cut back to the last
        // space, or by one character when no space is left, and measure again.
        int[] array = measureRange(z = 0, text.length());
        int chars = array[1];
        int textWidth = array[0];
        String xcoord;

        String spillover = new String(text);
        while (textWidth > width) {

            int e = spillover.lastIndexOf(" ");
            if (e != -1) {
                array = measureRange(z, z + e);
                textWidth = array[0];
                chars = array[1];
                spillover = spillover.substring(0, e);
            } else {
                spillover = spillover.substring(0, spillover.length() - 1);
                array = measureRange(z, (z + spillover.length()));
                textWidth = array[0];
                chars = array[1];
            }
        }

        // l is the text index where the next line starts and xcoord is the text from there on;
        // chars counts the glyph positions left in the current line, with one extra because it is
        // decremented before it is tested.
        int l = chars;
        xcoord = text.substring(l);
        ++chars;

        // Horizontal offset of the first line; left alignment and no flag both start at 0.
        if ((alignment & ALIGN_RIGHT) != 0)
            x = width - textWidth;
        else if ((alignment & ALIGN_CENTER) != 0)
            x = width / 2 - textWidth / 2;

        for (int i = 0; i < glyphIndices.length; i++) {
            int num = glyphIndices[i];

            // A character without a glyph advances a quarter of maxAdvance, and a newline skips
            // one text position, with each further consecutive newline adding a blank line;
            // neither one draws anything.
            if (num < 0) {
                if (num == -1)
                    x += maxAdvance >> 2;
                else if (num == -2) {
                    l++;
                    for (; i + 1 < glyphIndices.length; i++) {
                        if (glyphIndices[i + 1] == -2) {
                            y += lineHeight + leading;
                            l++;
                            xcoord = xcoord.substring(1);
                        } else
                            break;
                    }
                    xcoord = xcoord.substring(1);
                }
                chars--;
                continue;
            }
            // The current line is used up, so the next line is laid out from here; a space at the
            // wrap point that does not follow a newline and is followed by a glyph is skipped, so
            // the new line does not start with it.
            if (--chars <= 0) {
                if (i > 0 && glyphIndices[i] >= 0
                        && glyphMetrics[glyphIndices[i]][0] == ' '
                        && glyphIndices[i - 1] != -2 && glyphIndices[i + 1] >= 0) {
                    l++;
                    i++;
                    num = glyphIndices[i];
                    xcoord = xcoord.substring(1);
                }

                // The next line is measured from l and shortened like the first. When the
                // remaining text starts with a space, the cut instead grows one character at a
                // time until the width is reached, then backs off by one.
                array = measureRange(l, text.length());
                textWidth = array[0];
                chars = array[1];

                while (textWidth > width) {

                    int e = xcoord.lastIndexOf(" ");
                    if (e != -1) {
                        if (e == 0) {
                            do {
                                e++;
                                array = measureRange(l, (l + e));
                            } while (array[0] < width);
                            e--;
                            array = measureRange(l, (l + e));
                            textWidth = array[0];
                            chars = array[1];
                        } else {
                            array = measureRange(l, (l + e));
                            textWidth = array[0];
                            chars = array[1];
                            xcoord = xcoord.substring(0, e);
                        }
                    } else {
                        xcoord = xcoord.substring(0, xcoord.length() - 1);
                        array = measureRange(l, (l + xcoord.length()));
                        textWidth = array[0];
                        chars = array[1];
                    }
                }
                // measureRange returned an end index, so subtracting l turns it into the line's
                // character count, and adding that to l moves l to the start of the following
                // line.
                chars -= l;
                l += chars;
                xcoord = text.substring(l);
                if ((alignment & ALIGN_RIGHT) != 0)
                    x = width - textWidth;
                else if ((alignment & ALIGN_CENTER) != 0)
                    x = width / 2 - textWidth / 2;
                else if ((alignment & ALIGN_LEFT) != 0) {
                    x = 0;
                }
                // A wrap moves down by lineHeight + leading, the same step as a blank line.
                y += lineHeight + leading;
            }

            if (measureOnly) {
                // do not print - layout calculation only
            } else {
                // Top row of the glyph: with dy 0 and the glyph height equal to ascent plus
                // descent, this works out to y itself. A glyph that starts at or below the bottom
                // edge ends the layout.
                int l0 = y + lineHeight + leading - glyphMetrics[num][2]
                        - glyphMetrics[num][4];
                if (l0 >= height) {
                    return y;
                }

                // Index in the destination of the glyph's top-left pixel. Rows above the buffer (a
                // negative index) are skipped while the source position still moves past them, and
                // columns past the right edge are not copied.
                z = l0 * width + x + glyphMetrics[num][3];
                int k = 0;
                for (int m = 0; m < glyphMetrics[num][2]; m++) {

                    if (z < 0) {
                        z = z + width;
                        k += glyphMetrics[num][1];
                    } else {
                        if (l0 + m >= height) {
                            break;
                        }
                        for (int n = 0; n < glyphMetrics[num][1]
                                && x + n < width; n++) {
                            destination[z + n] = glyphPixels[num][k++];
                        }
                        z += width;
                    }
                }

            }
            // Advances by the glyph's xadvance, which rebuildGlyphs sets to the character width.
            x += glyphMetrics[num][5];
        }
        return y;
    }

    /**
     * Drops the last four characters of the key, then splits the rest into a font name, a style
     * word and an integer size. The style word is matched against three constants for bold, italic
     * and bold italic, and any other word gives a plain font; a non-numeric size throws
     * NumberFormatException.
     */
    private static Font createFont(String str_font) {
        String TEXTFLOW_INLINETAG = "";

        str_font = str_font.substring(0, str_font.length() - 4);
        StringTokenizer st = new StringTokenizer(str_font, TEXTFLOW_INLINETAG);
        String fontName = st.nextToken();
        String fontStyle = st.nextToken();
        int fontHeight = Integer.parseInt(st.nextToken());
        int fontStyleNumber = 0;

        if (fontStyle.equals(D_11))
            fontStyleNumber = Font.BOLD;
        else if (fontStyle.equals(D_12))
            fontStyleNumber = Font.ITALIC;
        else if (fontStyle.equals(D_13))
            fontStyleNumber = Font.ITALIC + Font.BOLD;

        return new Font(fontName, fontStyleNumber, fontHeight);
    }

    /**
     * Builds glyph tables for the distinct printable characters of the current text, so text must
     * already be set. Any failure, including a malformed font key, is only printed.
     */
    public synchronized void rebuildGlyphs(String key) {
        try {
            String ch_str = null;

            // remove doublettes and set the char array new
            char[] old_array = text.toCharArray();

            char[] result = text.toCharArray(); // same size for now
            int result_pos = 0;
            // Keeps the first occurrence of each character at or above ' ' in text order, so
            // "abba\n" yields a and b; newlines and other control characters get no glyph.
            for (int i = 0; i < old_array.length; i++) {
                boolean doAdd = true;
                char ch = old_array[i];
                if (ch < ' ')
                    continue;
                for (int j = 0; j < result_pos; j++) {
                    if (ch == result[j]) {
                        doAdd = false;
                    }
                }
                if (!doAdd)
                    continue;
                result[result_pos++] = ch;
            }

            // Text bekommt hier sein eigenes Zeichenfeld
            int[] chars = new int[result_pos];
            for (int i = 0; i < result_pos; i++)
                chars[i] = result[i];

            Image img_font = null;
            Graphics g_font = null;

            Font f_actual = createFont(key);
            FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(f_actual);

            maxAdvance = fm.getMaxAdvance();
            lineHeight = fm.getMaxAscent() + fm.getMaxDescent() + fm.getLeading();
            leading = -fm.getLeading();

            int new_size = chars.length;

            glyphMetrics = new int[new_size][];
            glyphPixels = new int[new_size][];

            img_font = null;
            // One offscreen image of maxAdvance by lineHeight is reused for every character and
            // cleared to black before each one.
            img_font = WF.mainFrame.createImage(maxAdvance, lineHeight);

            for (int i = 0; i < new_size; i++) {
                int tag_id = chars[i];
                char ttag_id = (char) tag_id;
                // glyphs[0] = id
                // glyphs[1] = width
                // glyphs[2] = height
                // glyphs[3] = dx
                // glyphs[4] = dy
                // glyphs[5] = xadvance

                int width = fm.charWidth(ttag_id);
                // Every glyph gets the full ascent-plus-descent height and zero offsets, so all
                // glyphs share one baseline.
                int height = fm.getMaxAscent() + fm.getMaxDescent();

                glyphMetrics[i] = new int[]{tag_id, width, height, 0, 0, width};
                glyphPixels[i] = new int[width * height];

                // Render die Schriftart in schwarzweiss in das Graphics
                g_font = img_font.getGraphics();
                g_font.setFont(f_actual);
                g_font.setColor(Color.black);
                g_font.fillRect(0, 0, 500, 500);
                g_font.setColor(Color.white);
                ch_str = "" + ttag_id;
                // Drawn at the max ascent so the baseline lands on the same row for every
                // character; the top-left width-by-height block is then grabbed into glyphPixels.
                g_font.drawString(ch_str, 0, fm.getMaxAscent()); // diesen Buchstaben zeichnen

                // Convert the componentImage (java.awt.Image) to a int[] Matrix
                PixelGrabber grabber = null;
                try {
                    grabber = new PixelGrabber(img_font, 0, 0, width, height, glyphPixels[i],
                            0, width);
                    grabber.grabPixels();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            {
                // Indices are recomputed against the new table, because the rows of glyphMetrics
                // have changed.
                char[] array = text.toCharArray();
                glyphIndices = new int[array.length];
                for (int i = 0; i < glyphIndices.length; i++)
                    glyphIndices[i] = glyphIndexOf(array[i]);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } // End_try

    }// End_method

    /**
     * Style words compared in createFont, computed by decodeString18 when the class is
     * initialised.
     */
    private static final String D_12 = decodeString18("");
    private static final String D_11 = decodeString18("");
    private static final String D_13 = decodeString18("");

    /**
     * XORs each character with a key selected by its index modulo 5; calling it again on the
     * result restores the input.
     */
    private static String decodeString18(String value) {
        char[] temp = value.toCharArray();
        int offset = temp.length;
        int key = 0;
        int forfix = 0;
        for (int i = 0; i < offset; i++) {
            forfix = i;
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 3;
                    break;
            }
            temp[forfix] ^= key;
        }
        return new String(temp);
    }
}
