package wobs.progressor.player;

import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;

import org.junit.Test;

import com.galnotec.player.ContentFixture;

import wobs.number.player.NumberWob;

public class ProgressorWobTest {

	/** Started at start-up, the value runs from 0 to 100 within one second and then stays at the end. */
	@Test
	public void runsFromStartToEndValue() throws Exception {
		ContentFixture f = new ContentFixture(2, "wobs.progressor.player.ProgressorWob", "wobs.number.player.NumberWob");
		DataOutputStream out = f.child(1, null, new int[] { 1, 2, 1 });
		out.writeBoolean(false);	// no intermediate integers
		out.writeDouble(1000);		// duration
		out.writeDouble(0);
		out.writeDouble(100);
		out.writeInt(0);			// linear
		out.writeBoolean(false);
		out.writeBoolean(false);
		out.writeShort(1);			// play once at start
		f.end();
		f.child(2, null);
		out.writeDouble(-1);
		out.writeBoolean(false);
		f.end();
		f.play();
		f.step(250);
		assertEquals(25, ((NumberWob) f.wob(2))._value, 0.001);

		f.step(1500);
		assertEquals(100, ((NumberWob) f.wob(2))._value, 0);
	}
}
