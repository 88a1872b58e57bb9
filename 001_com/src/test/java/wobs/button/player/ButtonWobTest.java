/*
 * Builds a three-wob scene with ContentFixture: a button wired to one number, which is wired to
 * another. It disables the button through inport 5, presses the mouse on it and advances the clock
 * to show that nothing reaches the last number.
 */
package wobs.button.player;

import static org.junit.Assert.assertEquals;

import java.awt.event.MouseEvent;
import java.io.DataOutputStream;

import org.junit.Test;

import com.galnotec.player.ContentFixture;

import wobs.number.player.NumberWob;

public class ButtonWobTest {

	/** A button disabled over inport 5 and held down sends no repeated pulses. */
	@Test
	public void disabledButtonHeldDownSendsNoPulses() throws Exception {
		ContentFixture f = new ContentFixture(3, "wobs.button.player.ButtonWob", "wobs.number.player.NumberWob",
				"wobs.number.player.NumberWob");
		// The button's outport 1 is wired to inport 2 of wob 2.
		DataOutputStream out = f.child(1, null, new int[] { 1, 2, 2 });
		out.writeDouble(10);		// pulses per second
		out.writeBoolean(true);		// text mode
		out.writeUTF("OK");
		f.end();
		f.child(2, null, new int[] { 1, 3, 1 });
		out.writeDouble(7);
		out.writeBoolean(false);
		f.end();
		// Wob 3 starts at 0. Any pulse forwarded through wob 2 would change it, so staying at 0
		// shows that none passed.
		f.child(3, null);
		out.writeDouble(0);
		out.writeBoolean(false);
		f.end();
		f.play();
		ButtonWob button = (ButtonWob) f.wob(1);
		// Wob 2 acts as the sender of the event on inport 5.
		button.processInportEvent(f.wob(2), 5);
		button.processMouseEvent(new MouseEvent(button.getAwtComponent(), MouseEvent.MOUSE_PRESSED, 0L, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
		// The clock moves to 500 ms and then 550 ms, giving a held button time to repeat at 10
		// pulses per second.
		f.step(500);
		f.step(550);
		assertEquals(0, ((NumberWob) f.wob(3))._value, 0);
	}
}
