package wobs.scene.player;

import com.galnotec.player.Core;
import com.galnotec.player.PlayerEvent;
import com.galnotec.player.SceneWobBase;
import com.galnotec.player.WfGraphics;
import com.galnotec.player.WfImage;
import com.galnotec.player.Wob;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A scene: the root of the content (the stage) or a sub-scene. It renders its wobs into its
 * stage image, collects the areas that changed, and, as the root, hands the system events on
 * to the wobs that registered for them.
 */
public class SceneWob extends SceneWobBase {

	public Rectangle stageBounds = new Rectangle();
	public Dimension stageSize = new Dimension();
	public int backgroundColor = 0xff000000;

	private Vector updateAreas = new Vector();		// Areas to show on the display (emptied by the core)
	private Vector dirtyAreas = new Vector();		// Areas to render in the next frame
	private Vector repainted = new Vector();		// Wobs that asked for a repaint; their area is taken again when rendering
	private WfImage background;						// Background with the stamped wobs, null while only the colour
	private int modifiedFrame = -1;
	private boolean rendering;
	private String originInfo;
	private boolean pushAtStartup;
	private int sceneMode;
	private static Hashtable filterClasses = new Hashtable();

	public SceneWob() {
	}

	/** Creates a scene that shows the passed image as its stage. */
	public SceneWob(Core core, WfImage stage) {
		this.core = core;
		setStage(stage);
	}

	private void setStage(WfImage stage) {
		stageImage = stage;
		stageSize = new Dimension(stage.getWidth(), stage.getHeight());
		stageBounds = new Rectangle(stageSize);
		if (getBounds().isEmpty()) setStageBounds(stageBounds);
	}

	public void readData(DataInputStream in) {
		try {
			pushAtStartup = in.readBoolean();
			int width = in.readShort();
			int height = in.readShort();
			backgroundColor = in.readInt();
			sceneMode = in.readShort();
			setStage(new WfImage(Math.max(1, width), Math.max(1, height), getCore(), WfImage.TYPE_INT_RGB));
			fill(backgroundColor, stageBounds);
			_updateArea(stageBounds, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void init() {
		// The root scene hands the player events on to the wobs as system events
		if (getParent() == null) enableEvents(-2147483648L);
	}

	/** Records where the scene came from (the path of the wob that made it). */
	public void _setOriginInfo(String origin) { originInfo = origin; }

	public String toString() { return originInfo != null ? originInfo : super.toString(); }

	// ---------------------------------------
	// Update areas and rendering
	// ---------------------------------------

	/** Marks an area of the stage as changed; it is rendered in the next frame and shown on the display. */
	public void _updateArea(Rectangle area, Object source) {
		if (source instanceof Wob && !repainted.contains(source)) repainted.addElement(source);
		if (area == null) return;
		Rectangle r = area.intersection(stageBounds);
		if (r.isEmpty()) return;
		addArea(dirtyAreas, r);
		if (isActiveScene()) addArea(updateAreas, r);
		modifiedFrame = frameNumber();
	}

	/** Adds a rectangle to a list of rectangles, merged with one that it overlaps. */
	private static void addArea(Vector areas, Rectangle r) {
		for (int i = 0; i < areas.size(); i++) {
			Rectangle other = (Rectangle) areas.elementAt(i);
			if (other.contains(r)) return;
			if (other.intersects(r)) {
				areas.removeElementAt(i);
				addArea(areas, other.union(r));
				return;
			}
		}
		areas.addElement(new Rectangle(r));
	}

	/** Returns the areas that changed since the display was last updated. */
	public Vector getUpdateAreas() { return updateAreas; }

	/** True if the stage image changed in the current frame. */
	public boolean _wasModifiedInThisFrame() { return modifiedFrame == frameNumber(); }

	/** As a scene operator of another scene: renders itself, and repaints itself there if it changed. */
	public void prepareForSceneRender() {
		super.prepareForSceneRender();
		render();
		if (_wasModifiedInThisFrame()) repaint();
	}

	/** As a scene operator of another scene: draws the stage image into its area there. */
	public void paint(Graphics g) {
		((WfGraphics) g).drawWfImage(stageImage, 0, 0, getBounds().width, getBounds().height);
	}

	/** Converts the local coordinates of its area to the coordinates of its stage, where its wobs are placed. */
	public double[] _translateToChild(double x, double y, Wob child) {
		Rectangle b = getBounds();
		if (b.width <= 0 || b.height <= 0) return new double[] { x, y };
		return new double[] { x * stageSize.width / b.width, y * stageSize.height / b.height };
	}

	/** Fills the stage with the background colour again (drops the stamped wobs) and redraws the scene. */
	public void refreshBackground() {
		background = null;
		_updateArea(stageBounds, null);
	}

	/** Renders the changed areas of the scene: background, then the scene operators from back to front. */
	public void render() {
		if (rendering || stageImage == null) return;
		rendering = true;
		try {
			Vector operators = getOperators();
			for (int i = 0; i < operators.size(); i++) {
				Wob wob = (Wob) operators.elementAt(i);
				if (wob.isVisible()) wob.prepareForSceneRender();
			}
			for (int i = 0; i < operators.size(); i++) {
				Wob wob = (Wob) operators.elementAt(i);
				if (takeStampRequest(wob)) stamp(wob);
			}
			// The area of a repainted wob may have changed after it asked for the repaint
			for (int i = 0; i < repainted.size(); i++) _updateArea(((Wob) repainted.elementAt(i)).getBoundingBox(), null);
			repainted.removeAllElements();
			if (dirtyAreas.isEmpty()) return;
			// Wobs that show what lies below them are redrawn completely when a part below them changed
			for (int i = 0; i < operators.size(); i++) {
				Wob wob = (Wob) operators.elementAt(i);
				if (wob.isVisible() && wob._isFullRepaintRequired() && !clipsOf(wob, dirtyAreas).isEmpty()) _updateArea(wob.getBoundingBox(), null);
			}
			Vector clips = dirtyAreas;
			dirtyAreas = new Vector();
			for (int i = 0; i < clips.size(); i++) fillBackground((Rectangle) clips.elementAt(i));
			for (int i = 0; i < operators.size(); i++) {
				Wob wob = (Wob) operators.elementAt(i);
				if (!wob.isVisible()) continue;
				Vector wobClips = clipsOf(wob, clips);
				if (!wobClips.isEmpty()) paintWob(wob, wobClips, isFilter(wob));
			}
			modifiedFrame = frameNumber();
		} finally {
			rendering = false;
		}
	}

	/** Draws the wob into the background, so it stays on the stage. */
	private void stamp(Wob wob) {
		if (background == null) {
			background = new WfImage(stageSize.width, stageSize.height, getCore(), WfImage.TYPE_INT_RGB);
			background._fill(backgroundColor);
		}
		WfImage stage = stageImage;
		stageImage = background;
		try {
			Vector clips = new Vector();
			clips.addElement(stageBounds);
			paintWob(wob, clipsOf(wob, clips), isFilter(wob));
		} finally {
			stageImage = stage;
		}
		_updateArea(wob.getBoundingBox(), wob);
	}

	/** Returns the scene operators of this scene, from back to front. */
	private Vector getOperators() {
		Vector result = new Vector();
		Component[] areas = areaComponents();
		for (int i = areas.length - 1; i >= 0; i--) {
			Wob wob = wobOf(areas[i]);
			if (wob != null && wob != this && wob._getRealScene() == this) result.addElement(wob);
		}
		return result;
	}

	/** Returns the clip rectangles that the wob touches. */
	private static Vector clipsOf(Wob wob, Vector clips) {
		Vector result = new Vector();
		Rectangle box = wob.getBoundingBox();
		for (int i = 0; i < clips.size(); i++) {
			Rectangle clip = (Rectangle) clips.elementAt(i);
			if (clip.intersects(box)) result.addElement(clip);
		}
		return result;
	}

	/** True if the class of the wob filters the pixels below it. */
	private static boolean isFilter(Wob wob) {
		Class c = wob.getClass();
		Boolean known = (Boolean) filterClasses.get(c);
		if (known == null) {
			try {
				known = Boolean.valueOf(c.getMethod("filterPixels", new Class[] { WfImage.class, WfImage.class, Rectangle.class, Rectangle.class })
						.getDeclaringClass() != Wob.class);
			} catch (NoSuchMethodException e) {
				known = Boolean.FALSE;
			}
			filterClasses.put(c, known);
		}
		return known.booleanValue();
	}

	private void fillBackground(Rectangle r) {
		if (background == null) { fill(backgroundColor, r); return; }
		int[] from = background.getPixels(), to = stageImage.getPixels();
		int w = stageSize.width;
		for (int y = r.y; y < r.y + r.height; y++) System.arraycopy(from, y * w + r.x, to, y * w + r.x, r.width);
	}

	private void fill(int color, Rectangle r) {
		int[] pixels = stageImage.getPixels();
		int w = stageSize.width;
		for (int y = r.y; y < r.y + r.height; y++) {
			int start = y * w + r.x;
			java.util.Arrays.fill(pixels, start, start + r.width, color);
		}
	}

	// ---------------------------------------
	// Events
	// ---------------------------------------

	/** As the root scene, hands the player events on to the wobs registered for the system events. */
	protected void processPlayerEvent(PlayerEvent e) {
		switch (e.getID()) {
			case 2003:
				fanOutInitEvents();
				break;
			case 2000:
				fanOutSysEvent(0, new Event(null, 0, null));
				break;
			case 2001:
				KeyEvent ke = (KeyEvent) e.getArg();
				if (ke.getID() == KeyEvent.KEY_PRESSED || ke.getID() == KeyEvent.KEY_RELEASED)
					fanOutSysEvent(3, new Event(ke, ke.getWhen(), ke.getID() == KeyEvent.KEY_PRESSED ? Event.KEY_PRESS : Event.KEY_RELEASE,
							0, 0, ke.getKeyCode(), ke.getModifiers()));
				break;
		}
	}

	/** As the root scene, hands the stop event to the wobs registered for it. */
	public void destroy() {
		if (getParent() == null && getCore() != null) fanOutSysEvent(2, new Event(null, 2, null));
	}
}
