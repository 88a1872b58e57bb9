/*
 * Lays every child over the same rectangle, the container minus its insets, and sizes the
 * container to the largest child along each axis. It keeps no state of its own, so adding and
 * removing components needs no bookkeeping and each call reads the children from the container.
 */
package com.galnotec.gui.misc;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;

/**
 * Layout class for a layered pane: every component covers the whole container.
 */
public class LayeredLayout implements Serializable, LayoutManager {

		public LayeredLayout() { }

		@Override
		public void addLayoutComponent(String name, Component comp) {}

		@Override
		public void removeLayoutComponent(Component comp) {}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			// Width and height are maxed separately, so the result may match no single child:
			// children of 100x40 and 60x80 give 100x80, and insets of 5 on each side make it
			// 110x90.
			Dimension d = new Dimension(0, 0);
			int nComps = parent.getComponentCount();
			for (int i = 0; i < nComps; i++) {
				Dimension cPref = parent.getComponent(i).getPreferredSize();
				d.width = Math.max(d.width, cPref.width);
				d.height = Math.max(d.height, cPref.height);
			}
			Insets insets = parent.getInsets();
			return new Dimension(d.width + insets.left + insets.right, d.height + insets.top + insets.bottom);
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			Dimension d = new Dimension(0, 0);
			int nComps = parent.getComponentCount();
			for (int i = 0; i < nComps; i++) {
				Dimension cMin = parent.getComponent(i).getMinimumSize();
				d.width = Math.max(d.width, cMin.width);
				d.height = Math.max(d.height, cMin.height);
			}
			Insets insets = parent.getInsets();
			return new Dimension(d.width + insets.left + insets.right, d.height + insets.top + insets.bottom);
		}

		@Override
		public void layoutContainer(Container parent) {
			Insets insets = parent.getInsets();
			// This is the space inside the insets; every child gets this same box, so the children
			// overlap completely.
			int width = parent.getWidth() - insets.left - insets.right;
			int height = parent.getHeight() - insets.top - insets.bottom;
			int nComps = parent.getComponentCount();
			for (int i = 0; i < nComps; i++) {
				parent.getComponent(i).setBounds(insets.left, insets.top, width, height);
			}
		}
	}
