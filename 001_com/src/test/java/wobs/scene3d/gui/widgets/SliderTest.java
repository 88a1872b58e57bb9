/*
 * Checks that Slider holds back its ActionListener while the mouse is down on the inner JSlider,
 * fires once on release with the last value, and fires at once for a change made with no press.
 */
package wobs.scene3d.gui.widgets;

import static org.junit.Assert.assertEquals;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JSlider;

import org.junit.Test;

/** The settings slider of the 3D tabs reports a drag once, when the mouse is released. */
public class SliderTest {

	@Test
	public void dragReportsOnlyOnRelease() {
		final List values = new ArrayList();
		Slider slider = new Slider("", 4, 32, 16, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				values.add(Integer.valueOf(((Slider) e.getSource()).getValue()));
			}
		});
		// Child 3 is taken to be the inner JSlider; the cast fails if the Slider lays out its
		// children in another order.
		JSlider inner = (JSlider) slider.getComponent(3);

		inner.dispatchEvent(new MouseEvent(inner, MouseEvent.MOUSE_PRESSED, 0L, 0, 0, 0, 1, false, MouseEvent.BUTTON1));
		// Counted after the press, so any event the press fires is not counted as part of the
		// drag.
		int beforeDrag = values.size();
		slider.setValue(20);
		slider.setValue(24);
		assertEquals(beforeDrag, values.size());

		inner.dispatchEvent(new MouseEvent(inner, MouseEvent.MOUSE_RELEASED, 0L, 0, 0, 0, 1, false, MouseEvent.BUTTON1));
		assertEquals(beforeDrag + 1, values.size());
		assertEquals(Integer.valueOf(24), values.get(beforeDrag));

		slider.setValue(8);
		assertEquals(beforeDrag + 2, values.size());
	}
}
