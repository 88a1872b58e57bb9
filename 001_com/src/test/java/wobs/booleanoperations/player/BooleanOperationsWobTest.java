package wobs.booleanoperations.player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;

import org.junit.Test;

import com.galnotec.player.ContentFixture;

import wobs.bool.player.BoolWob;

public class BooleanOperationsWobTest {

	/**
	 * 3 and 5 are compared; "A < B" and "A > B" go to a boolean operation, whose XOR passes an
	 * if wob to a boolean, and whose AND sets another boolean.
	 */
	@Test
	public void comparesAndCombines() throws Exception {
		ContentFixture f = new ContentFixture(7, "wobs.number.player.NumberWob", "wobs.number.player.NumberWob",
				"wobs.relational.player.RelationalWob", "wobs.booleanoperations.player.BooleanOperationsWob",
				"wobs.ifobj.player.IfObjWob", "wobs.bool.player.BoolWob", "wobs.bool.player.BoolWob");
		DataOutputStream out = f.child(1, null, new int[] { 1, 3, 1 });
		out.writeDouble(3);
		out.writeBoolean(true);	// push at start-up
		f.end();
		f.child(2, null, new int[] { 1, 3, 2 });
		out.writeDouble(5);
		out.writeBoolean(true);
		f.end();
		f.child(3, null, new int[] { 1, 4, 1 }, new int[] { 2, 4, 2 });
		out.writeInt(0);		// when both inputs arrived
		out.writeDouble(0);
		f.end();
		f.child(4, null, new int[] { 4, 5, 1 }, new int[] { 3, 7, 1 });
		out.writeInt(0);		// when both inputs arrived
		f.end();
		f.child(5, null, new int[] { 1, 6, 1 });
		f.end();
		f.child(6, null);
		out.writeBoolean(false);
		out.writeBoolean(false);
		f.end();
		f.child(7, null);
		out.writeBoolean(true);
		out.writeBoolean(false);
		f.end();
		f.play();

		assertTrue(((BoolWob) f.wob(6))._value);
		assertFalse(((BoolWob) f.wob(7))._value);
	}
}
