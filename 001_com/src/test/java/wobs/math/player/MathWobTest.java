package wobs.math.player;

import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;

import org.junit.Test;

import com.galnotec.player.ContentFixture;

import wobs.number.player.NumberWob;

public class MathWobTest {

	private static void number(ContentFixture f, int wob, double value, int[]... wires) throws Exception {
		DataOutputStream out = f.child(wob, null, wires);
		out.writeDouble(value);
		out.writeBoolean(true);	// push at start-up
		f.end();
	}

	/** Two numbers pushed at start reach the math wob over its inports; the result goes out on outport 1. */
	@Test
	public void subtractsWhenBothInputsArrived() throws Exception {
		ContentFixture f = new ContentFixture(4, "wobs.number.player.NumberWob", "wobs.number.player.NumberWob",
				"wobs.math.player.MathWob", "wobs.number.player.NumberWob");
		number(f, 1, 10, new int[] { 1, 3, 1 });
		number(f, 2, 4, new int[] { 1, 3, 2 });
		DataOutputStream out = f.child(3, null, new int[] { 1, 4, 1 });
		out.writeInt(16);		// subtract
		out.writeInt(0);		// when both inputs arrived
		out.writeDouble(0);
		out.writeDouble(0);
		out.writeBoolean(false);
		f.end();
		f.child(4, null);
		out.writeDouble(-1);
		out.writeBoolean(false);
		f.end();
		f.play();

		assertEquals(6, ((NumberWob) f.wob(4))._value, 0);
	}
}
