package com.galnotec.player;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Base of the scene wob: holds the stage image that the wobs of a scene are drawn to, and the
 * services of the player package that a scene needs (drawing a wob into the stage, handing
 * the system events to the wobs registered for them).
 */
public class SceneWobBase extends Wob {

	protected WfImage stageImage;

	/** Returns the image the scene is rendered to. */
	public WfImage getStageImage() { return stageImage; }

	/** Returns the size of the stage. */
	public Dimension getStageDimension() {
		return stageImage == null ? new Dimension() : new Dimension(stageImage.getWidth(), stageImage.getHeight());
	}

	/**
	 * Returns the parts of whole that lie outside hole (at most four rectangles: above, below, left, right),
	 * or null if nothing is left.
	 */
	public static Rectangle[] subtractRect(Rectangle whole, Rectangle hole) {
		if (whole == null) return null;
		if (hole == null || !whole.intersects(hole)) return whole.isEmpty() ? null : new Rectangle[] { new Rectangle(whole) };
		Rectangle in = whole.intersection(hole);
		Vector parts = new Vector();
		if (in.y > whole.y) parts.addElement(new Rectangle(whole.x, whole.y, whole.width, in.y - whole.y));
		if (in.y + in.height < whole.y + whole.height)
			parts.addElement(new Rectangle(whole.x, in.y + in.height, whole.width, whole.y + whole.height - in.y - in.height));
		if (in.x > whole.x) parts.addElement(new Rectangle(whole.x, in.y, in.x - whole.x, in.height));
		if (in.x + in.width < whole.x + whole.width)
			parts.addElement(new Rectangle(in.x + in.width, in.y, whole.x + whole.width - in.x - in.width, in.height));
		if (parts.isEmpty()) return null;
		Rectangle[] result = new Rectangle[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/**
	 * Draws a wob into the stage image within the clip rectangles (stage coordinates): its paint(),
	 * and for a filter wob the filtered pixels below it.
	 */
	protected void paintWob(Wob wob, Vector clips, boolean filter) {
		WfGraphics g = stageImage._getGraphics();
		TargetRectangle target = wob._getTargetRectangle();
		if (target == null) {
			wob._createTargetArea();
			target = wob._getTargetRectangle();
		}
		g.reset(target, new Point(0, 0), wob._getOpacity(), clips);
		wob.paint(g);
		g._finish();
		if (filter) {
			Rectangle area = wob._getVisibleTargetAreaInRealScene();
			if (area.isEmpty()) return;
			WfImage filtered = stageImage._getCompatibleTmpImage();
			wob.filterPixels(stageImage, filtered, wob._getBoundsInRealScene(), area);
			Rectangle bounds = wob._getBoundsInRealScene();
			g.reset(target, new Point(0, 0), wob._getOpacity(), clips);
			g.drawWfImage(filtered, area.x - bounds.x, area.y - bounds.y, area.x - bounds.x + area.width, area.y - bounds.y + area.height,
					area.x, area.y, area.x + area.width, area.y + area.height, 100d);
			g._finish();
		}
	}

	/** Hands a system event to every wob registered for the type (PlayerConstants FRAME, START, STOP, KEY). */
	protected void fanOutSysEvent(int type, Event e) {
		Vector layer = core.layers[type];
		for (int i = 0; i < layer.size(); i++) {
			Wob wob = (Wob) layer.elementAt(i);
			if (wob != null) wob._handleSysEv(e);
		}
	}

	/** Hands the initial system events of the core (the start event) to the wobs registered for them. */
	protected void fanOutInitEvents() {
		for (int i = 0; i < core.initEvents.size(); i++) {
			Event e = (Event) core.initEvents.elementAt(i);
			fanOutSysEvent(e.id, e);
		}
	}

	/** True once if the wob asked to be stamped into the background. */
	protected boolean takeStampRequest(Wob wob) { return wob._takeStampRequest(); }

	/** Returns the areas of the wobs on this scene, the front one first. */
	protected Component[] areaComponents() { return area().getComponents(); }

	/** Returns the wob of an area of the scene's container. */
	protected Wob wobOf(Component area) { return area instanceof AwtArea ? ((AwtArea) area).getScene() : null; }

	/** Gives the scene its bounds (the stage) without marking anything for repaint. */
	protected void setStageBounds(Rectangle r) { setBoundsQuietly(r); }

	/** Returns the number of the frame the core is at. */
	protected int frameNumber() { return core == null ? 0 : core.getFrameNumber(); }

	/** True if this scene is the one the display shows. */
	protected boolean isActiveScene() { return core != null && core._getActiveScene() == this; }
}
