package wobs.timeline.player;

import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;

import org.junit.Test;

import com.galnotec.player.ContentFixture;

import wobs.number.player.NumberWob;

public class TimelineWobTest {

	/** A timeline that plays at start fires the pulse of outport 1 once its time has come. */
	@Test
	public void firesPulseAtItsTime() throws Exception {
		ContentFixture f = new ContentFixture(3, "wobs.timeline.player.TimelineWob", "wobs.number.player.NumberWob",
				"wobs.number.player.NumberWob");
		DataOutputStream out = f.child(1, null, new int[] { 1, 2, 2 });
		out.writeShort(1);		// play once at start
		out.writeShort(3);
		out.writeInt(0);
		out.writeInt(200);
		out.writeInt(1000);
		f.end();
		f.child(2, null, new int[] { 1, 3, 1 });
		out.writeDouble(7);
		out.writeBoolean(false);
		f.end();
		f.child(3, null);
		out.writeDouble(0);
		out.writeBoolean(false);
		f.end();
		f.play();
		f.step(100);
		assertEquals(0, ((NumberWob) f.wob(3))._value, 0);

		f.step(250);
		assertEquals(7, ((NumberWob) f.wob(3))._value, 0);
	}
}
