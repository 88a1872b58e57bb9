package wobs.textwindow.player;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

public class TextWindowWobTest {

	/** A wrap on a space just before a newline keeps the text after the newline drawable. */
	@Test
	public void wrapOnSpaceBeforeNewlineDrawsTheNextLine() throws Exception {
		TextWindowWob wob = new TextWindowWob();
		wob.FBBy = 10;
		// char, w, h, x-offset, y-offset, advance: 'a' is drawn as 1, 'b' as 2
		wob.fontInfo = new int[][] { { 'a', 10, 10, 0, 0, 10 }, { ' ', 10, 10, 0, 0, 10 }, { 'b', 10, 10, 0, 0, 10 } };
		wob.fontPixels = new int[3][100];
		Arrays.fill(wob.fontPixels[0], 1);
		Arrays.fill(wob.fontPixels[2], 2);
		String text = "aa \nbb";
		int[] indices = new int[text.length()];
		for (int i = 0; i < indices.length; i++)
			indices[i] = wob.glyphIndexOf(text.charAt(i));
		set(wob, "text", text);
		set(wob, "glyphIndices", indices);
		set(wob, "alignFlags", TextWindowWob.LEFT);

		int[] pixels = new int[25 * 40];
		wob.draw(pixels, 25, 40, false);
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
