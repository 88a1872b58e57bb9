package wobs.textwindow;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

public class TextWindowTargetAreaViewTest {

	/** A wrap on a space just before a newline keeps the text after the newline drawable. */
	@Test
	public void wrapOnSpaceBeforeNewlineDrawsTheNextLine() throws Exception {
		TextWindowTargetAreaView area = new TextWindowTargetAreaView();
		// char, w, h, x-offset, y-offset, advance: 'a' is drawn as 1, 'b' as 2
		int[][] fontInfo = { { 'a', 10, 10, 0, 0, 10 }, { ' ', 10, 10, 0, 0, 10 }, { 'b', 10, 10, 0, 0, 10 } };
		int[][] fontPixels = new int[3][100];
		Arrays.fill(fontPixels[0], 1);
		Arrays.fill(fontPixels[2], 2);
		set(area, "glyphMetrics", fontInfo);
		set(area, "glyphPixels", fontPixels);
		set(area, "lineHeight", 10);
		set(area, "alignment", TextWindowTargetAreaView.ALIGN_LEFT);
		String text = "aa \nbb";
		int[] lookup = new int[text.length()];
		for (int i = 0; i < lookup.length; i++)
			lookup[i] = area.glyphIndexOf(text.charAt(i));
		set(area, "text", text);
		set(area, "glyphIndices", lookup);

		int[] pixels = new int[25 * 40];
		area.layoutText(pixels, 25, 40, false);
		int drawnB = 0;
		for (int p : pixels)
			if (p == 2)
				drawnB++;
		assertEquals(200, drawnB); // both 'b' glyphs
	}

	private static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}
}
