/*
 * Runs one layout case through TypeOperatorArea and TextWindowTargetAreaView: private fields are
 * filled by reflection with a three-glyph font of 10 by 10 cells, the text is laid out into a 25
 * by 40 pixel buffer, and the count of pixels of value 2 must match two whole 'b' glyphs.
 */
package wobs.textwindow;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

/** The editor's two text layouts: a wrap on a space just before a newline keeps the text after the newline drawable. */
public class TextWindowWrapTest {

	/**
	 * At 25 pixels wide only two 10-pixel advances fit on a line, so the line wraps at the space
	 * that stands just before the newline.
	 */
	private static final String TEXT = "aa \nbb";

	@Test
	public void operatorAreaDrawsTheLineAfterTheWrap() throws Exception {
		TypeOperatorArea area = new TypeOperatorArea();
		set(area, "fontInfo", fontInfo());
		set(area, "fontPixels", fontPixels());
		set(area, "FBBy", 10);
		set(area, "justification", TypeOperatorArea.LEFT);
		// Indices come from the area's own charToIndex so they match the order of the font rows.
		int[] lookup = new int[TEXT.length()];
		for (int i = 0; i < lookup.length; i++)
			lookup[i] = area.charToIndex(TEXT.charAt(i));
		set(area, "str", TEXT);
		set(area, "lookup", lookup);

		int[] pixels = new int[25 * 40];
		area.layoutText(pixels, 25, 40, false);
		// Each 'b' fills 10 x 10 = 100 pixels with 2, so 200 means both were drawn whole.
		assertEquals(200, drawnB(pixels)); // both 'b' glyphs
	}

	@Test
	public void targetAreaViewDrawsTheLineAfterTheWrap() throws Exception {
		TextWindowTargetAreaView view = new TextWindowTargetAreaView();
		set(view, "glyphMetrics", fontInfo());
		set(view, "glyphPixels", fontPixels());
		set(view, "lineHeight", 10);
		set(view, "alignment", TextWindowTargetAreaView.ALIGN_LEFT);
		int[] indices = new int[TEXT.length()];
		for (int i = 0; i < indices.length; i++)
			indices[i] = view.glyphIndexOf(TEXT.charAt(i));
		set(view, "text", TEXT);
		set(view, "glyphIndices", indices);

		int[] pixels = new int[25 * 40];
		view.layoutText(pixels, 25, 40, false);
		assertEquals(200, drawnB(pixels)); // both 'b' glyphs
	}

	/** char, w, h, x-offset, y-offset, advance */
	private static int[][] fontInfo() {
		return new int[][] { { 'a', 10, 10, 0, 0, 10 }, { ' ', 10, 10, 0, 0, 10 }, { 'b', 10, 10, 0, 0, 10 } };
	}

	/** 'a' is drawn as 1, 'b' as 2 */
	private static int[][] fontPixels() {
		int[][] fontPixels = new int[3][100];
		Arrays.fill(fontPixels[0], 1);
		Arrays.fill(fontPixels[2], 2);
		return fontPixels;
	}

	private static int drawnB(int[] pixels) {
		int drawn = 0;
		for (int p : pixels)
			if (p == 2)
				drawn++;
		return drawn;
	}

	/**
	 * Looks only at fields declared on the object's own class, since getDeclaredField skips
	 * superclasses.
	 */
	private static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}
}
