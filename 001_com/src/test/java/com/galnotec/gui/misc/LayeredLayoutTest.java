package com.galnotec.gui.misc;

import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;

import org.junit.Test;

/** The main window's layered content pane: the window content and the mouse trap above it both cover the pane. */
public class LayeredLayoutTest {

	@Test
	public void everyLayerCoversThePane() {
		JLayeredPane pane = new JLayeredPane();
		pane.setLayout(new LayeredLayout());
		JPanel content = new JPanel();
		JPanel mouseTrap = new JPanel();
		pane.add(content);
		pane.add(mouseTrap);
		pane.setLayer(mouseTrap, JLayeredPane.DRAG_LAYER.intValue());
		pane.setSize(640, 480);
		pane.doLayout();
		assertEquals(new Rectangle(0, 0, 640, 480), content.getBounds());
		assertEquals(new Rectangle(0, 0, 640, 480), mouseTrap.getBounds());
	}
}
