/*
 * Leaves each component at its own location and only grows a visible one to its preferred size
 * when it is too small. The container size it reports is the bounding box of the origin and every
 * component's current bounds, and the minimum size equals the preferred size.
 */
package com.galnotec.gui.misc;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;

/**
 * Layout class that sizes the container to fit the union of all components.
 */
public class UnionLayout implements Serializable, LayoutManager {

		public UnionLayout() { }

		@Override
		public void addLayoutComponent(String name, Component comp) {}

		@Override
		public void removeLayoutComponent(Component comp) {}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			// Starting from a zero-size rectangle at the origin keeps (0,0) in the union. For
			// example, a component at (10,20) sized 30x40 gives 40x60. Invisible components count
			// too.
			Rectangle d = new Rectangle(0,0);
			int nComps = parent.getComponentCount();
			for (int i = 0; i < nComps; i++) {
				Component c = parent.getComponent(i);
				Dimension cSize = c.getSize();
				Point cLoc = c.getLocation();
				d = d.union(new Rectangle(cLoc.x,cLoc.y,cSize.width,cSize.height));
			}
			return new Dimension(d.width,d.height);
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return preferredLayoutSize(parent);
		}

		@Override
		public void layoutContainer(Container parent) {
			int nComps = parent.getComponentCount();
			for (int i = 0; i < nComps; i++) {
				Component c = parent.getComponent(i);
				if (c.isVisible()) {
					Dimension cSize = c.getSize();
					Dimension cPref = c.getPreferredSize();
					Point cLoc = c.getLocation();
					// If either dimension is short, both are replaced by the preferred ones, so a
					// 100x10 component that prefers 50x20 becomes 50x20.
					if(cSize.width<cPref.width || cSize.height<cPref.height)
						cSize = cPref;
					c.setBounds(cLoc.x, cLoc.y, cSize.width, cSize.height);
				}
			}
		}
	}
