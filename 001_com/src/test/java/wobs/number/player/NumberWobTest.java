package wobs.number.player;

import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;

import org.junit.Test;

import com.galnotec.player.ContentFixture;

public class NumberWobTest {

	/** Of two texts sent to the number's text inport (3), the one that is no number leaves the number as it was. */
	@Test
	public void ignoresTextThatIsNoNumber() throws Exception {
		ContentFixture f = new ContentFixture(3, "wobs.text.player.TextWob", "wobs.text.player.TextWob",
				"wobs.number.player.NumberWob");
		DataOutputStream out = f.child(1, null, new int[] { 1, 3, 3 });
		out.writeUTF("7");
		out.writeBoolean(true);	// push at start-up
		f.end();
		f.child(2, null, new int[] { 1, 3, 3 });
		out.writeUTF("twelve");
		out.writeBoolean(true);
		f.end();
		f.child(3, null);
		out.writeDouble(12);
		out.writeBoolean(false);
		f.end();
		f.play();

		assertEquals(7, ((NumberWob) f.wob(3))._value, 0);
	}
}
