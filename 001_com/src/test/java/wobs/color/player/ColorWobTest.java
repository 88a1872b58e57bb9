package wobs.color.player;

import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;

import org.junit.Test;

import com.galnotec.player.ContentFixture;

import wobs.text.player.TextWob;

public class ColorWobTest {

	/** A colour pushed at start goes out as colour (outport 1) and as hex text (outport 2). */
	@Test
	public void pushesColorAndHexText() throws Exception {
		ContentFixture f = new ContentFixture(3, "wobs.color.player.ColorWob", "wobs.color.player.ColorWob",
				"wobs.text.player.TextWob");
		DataOutputStream out = f.child(1, null, new int[] { 1, 2, 1 }, new int[] { 2, 3, 1 });
		out.writeInt(0x12ab34);
		out.writeBoolean(true);	// push at start-up
		f.end();
		f.child(2, null);
		out.writeInt(0);
		out.writeBoolean(false);
		f.end();
		f.child(3, null);
		out.writeUTF("");
		out.writeBoolean(false);
		f.end();
		f.play();

		assertEquals(0x12ab34, ((ColorWob) f.wob(2))._color);
		assertEquals("#12ab34", ((TextWob) f.wob(3))._value);
	}
}
