/*
 * Checks that the Graphics returned by PainterWob$Java2Code.createGraphics draws straight into the
 * WfImage's pixel array.
 */
package wobs.painter.player;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics;

import org.junit.Test;

import com.galnotec.player.WfImage;

public class PainterWobTest {

	@Test
	public void theCanvasGraphicsPaintIntoTheCanvasPixels() {
		WfImage canvas = new WfImage(new int[4 * 3], 4, 3, null, WfImage.TYPE_INT_ARGB);
		Graphics g = PainterWob$Java2Code.createGraphics(canvas);
		g.setColor(Color.blue);
		g.fillRect(0, 2, 1, 1);
		// Pixel (0, 2) in a 4-wide image is at index 2 * 4 + 0 = 8, and opaque blue in ARGB is
		// 0xff0000ff.
		assertEquals(0xff0000ff, canvas.getPixels()[8]);
		assertEquals(0, canvas.getPixels()[0]);
	}
}
