package com.galnotec.player;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import wobs.bool.player.BoolWob;
import wobs.color.player.ColorWob;
import wobs.number.player.NumberWob;
import wobs.number2d.player.Number2DWob;
import wobs.scene.player.SceneWob;
import wobs.text.player.TextWob;

/**
 * Base of every wob of the player. A wob is read from the content stream by load(), sends
 * values over the wires of its outports, receives them on its inports, and, if it is a scene
 * operator, paints itself into the stage image of its scene and takes input on its AwtArea.
 */
public class Wob {

	/** Lock held while a point is tested against the wobs. */
	public static final Object _containsLock = new Object();
	/** Mask that enables the player events (processPlayerEvent). */
	private static final long PLAYER_EVENT_MASK = 0x80000000L;

	protected Core core;
	protected int index;
	protected AwtArea _container;

	private String name;
	private Wob parent;
	private Vector children = new Vector();
	private Hashtable dependencies = new Hashtable();	// key -> file name
	private Hashtable refs = new Hashtable();			// IntKey(dataNo) -> Wob
	private Hashtable outPorts = new Hashtable();		// IntKey(port) -> Port
	private Vector interactiveSceneChildren = new Vector();

	// Scene operator state
	private boolean sceneOperator;
	private Rectangle bounds = new Rectangle();
	private TargetRectangle targetRectangle;
	private double opacity = 100;
	private boolean visible = true;
	private boolean stampPending;
	private int fixPoint = PlayerConstants.FIXPOINT_TOPLEFT;
	private Cursor cursor;

	// Listeners added by wobs
	private MouseListener mouseListener;
	private MouseMotionListener mouseMotionListener;
	private KeyListener keyListener;
	private FocusListener focusListener;

	public Wob() {
	}

	/** Returns the AWT area of the wob, created on first use (value wobs that only travel over wires never need one). */
	AwtArea area() {
		if (_container == null) _container = new AwtArea(this);
		return _container;
	}

	// ---------------------------------------
	// Loading
	// ---------------------------------------

	/** Reads the record of this wob (and recursively of its children) from the content stream. */
	public void load(DataInputStream in, Core core, Wob parent) throws IOException {
		this.core = core;
		this.parent = parent;
		if (parent != null) parent.children.addElement(this);
		if (this instanceof SceneWobBase) area();

		name = in.readUTF();
		int depCount = (int) in.readFloat();
		for (int i = 0; i < depCount; i++) {
			String key = in.readUTF();
			dependencies.put(key, in.readUTF());
		}

		sceneOperator = in.readBoolean();
		if (sceneOperator) {
			bounds.setBounds(in.readShort(), in.readShort(), in.readShort(), in.readShort());
			opacity = in.readFloat();
			visible = in.readBoolean();
			stampPending = in.readBoolean();
			fixPoint = in.readShort();
			int cursorType = in.readShort();
			_createTargetArea();
			if (cursorType > Cursor.DEFAULT_CURSOR && cursorType <= Cursor.MOVE_CURSOR) setCursor(Cursor.getPredefinedCursor(cursorType));
			attachArea(parent);
			area().setVisible(visible);
		}

		int refCount = in.readShort();
		for (int i = 0; i < refCount; i++) {
			int dataNo = in.readShort();
			refs.put(new IntKey(dataNo), core.wobs[in.readShort()]);
		}

		int wireCount = in.readShort();
		for (int i = 0; i < wireCount; i++) {
			int outport = in.readShort();
			Wob target = core.wobs[in.readShort()];
			int inport = in.readShort();
			Wob via = in.readBoolean() ? readWireParameter(in) : null;
			Port from = getOutPort(outport);
			from.wires.addElement(new Wire(from, new Port(target, inport), via));
			if (outport >= PlayerConstants.OUTPORT_MOUSE_MOVED && outport <= PlayerConstants.OUTPORT_MOUSE_WHEEL)
				area().enableInput();
		}

		readData(in);

		int childCount = in.readShort();
		for (int i = 0; i < childCount; i++) core.wobs[in.readShort()].load(in, core, this);

		if (parent == null) {
			Enumeration e = _getDescendants(true).elements();
			while (e.hasMoreElements()) ((Wob) e.nextElement())._callInit();
		}
	}

	/** Reads a constant wire parameter into a value wob. */
	private Wob readWireParameter(DataInputStream in) throws IOException {
		switch (in.readByte()) {
			case 0: { NumberWob w = new NumberWob(); w._value = in.readDouble(); return w; }
			case 1: { BoolWob w = new BoolWob(); w._value = in.readBoolean(); return w; }
			case 2: { TextWob w = new TextWob(); w._value = in.readUTF(); return w; }
			case 3: { ColorWob w = new ColorWob(); w._color = in.readInt(); return w; }
			case 4: { Number2DWob w = new Number2DWob(); w._x = in.readDouble(); w._y = in.readDouble(); return w; }
			default: return null;
		}
	}

	/** Returns the outport with the given number, created on first use. */
	private Port getOutPort(int port) {
		Port p = (Port) outPorts.get(new IntKey(port));
		if (p == null) { p = new Port(this, port); outPorts.put(new IntKey(port), p); }
		return p;
	}

	/** Reads the properties of the wob. Overridden by the wobs. */
	public void readData(DataInputStream in) {
	}

	/** Called once after the whole content was loaded. */
	public void _callInit() {
		init();
	}

	/** Initialises the wob. Overridden by the wobs. */
	public void init() {
	}

	// ---------------------------------------
	// Tree
	// ---------------------------------------

	public Core getCore() { return core; }

	public Wob getParent() { return parent; }

	public Enumeration getChildren() { return children.elements(); }

	public Wob getChild(String name) {
		for (int i = 0; i < children.size(); i++) {
			Wob child = (Wob) children.elementAt(i);
			if (name.equals(child.getName())) return child;
		}
		return null;
	}

	public void addChild(Wob child) {
		if (child.parent != null) child.parent.removeChild(child);
		child.parent = this;
		children.addElement(child);
		if (child.core == null) child.core = core;
		// A wob that draws to a scene takes input on that scene from now on
		if (child.targetRectangle != null) child.attachArea(this);
		repaint();
	}

	public void removeChild(Wob child) {
		if (children.removeElement(child)) {
			child.parent = null;
			if (interactiveSceneChildren.removeElement(child)) child.interactiveParent = null;
			if (child._container != null && child._container.getParent() != null) child._container.getParent().remove(child._container);
		}
		repaint();
	}

	/** Puts the area of this wob on the area of the scene it is drawn to, below the given parent. */
	private void attachArea(Wob parent) {
		Wob scene = parent;
		while (scene != null && !(scene instanceof SceneWobBase)) scene = scene.parent;
		if (scene == null) return;
		AwtArea sceneArea = scene.area();
		if (area().getParent() != sceneArea) {
			if (area().getParent() != null) area().getParent().remove(area());
			sceneArea.addChild(area());
		}
	}

	/** Returns this wob and its descendants (deep=true) or this wob and its children (deep=false), in pre-order. */
	public Vector _getDescendants(boolean deep) {
		Vector result = new Vector();
		result.addElement(this);
		for (int i = 0; i < children.size(); i++) {
			Wob child = (Wob) children.elementAt(i);
			if (deep) {
				Vector sub = child._getDescendants(true);
				for (int j = 0; j < sub.size(); j++) result.addElement(sub.elementAt(j));
			}
			else result.addElement(child);
		}
		return result;
	}

	/** Adds a scene as a child that takes the input falling on this wob (translated by _translateToChild). */
	public void addInteractiveSceneChild(SceneWob scene) {
		if (((Wob) scene).parent != this) addChild(scene);
		if (!interactiveSceneChildren.contains(scene)) interactiveSceneChildren.addElement(scene);
		((Wob) scene).interactiveParent = this;
		AwtArea sceneArea = ((Wob) scene).area();
		if (sceneArea.getParent() != area()) {
			if (sceneArea.getParent() != null) sceneArea.getParent().remove(sceneArea);
			area().addChild(sceneArea);
		}
	}

	/** The wob whose input is passed on to this scene, if any. */
	protected Wob interactiveParent;

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	public String getInstanceName() { return name; }

	/** Returns the path of the wob in the wob tree. */
	public String _getPath() {
		String own = name == null ? String.valueOf(index) : name;
		return parent == null ? own : parent._getPath() + "/" + own;
	}

	public int getIndex() { return index; }

	// ---------------------------------------
	// Geometry
	// ---------------------------------------

	public Rectangle getBounds() { return new Rectangle(bounds); }

	public Dimension getSize() { return bounds.getSize(); }

	public void setBounds(int x, int y, int width, int height) {
		Rectangle old = getBoundingBox();
		bounds.setBounds(x, y, width, height);
		if (targetRectangle != null) targetRectangle.setBounds(x, y, width, height);
		updateArea(old);
		repaint();
	}

	/** Creates the target area of a wob that is drawn to a scene. */
	public void _createTargetArea() {
		if (targetRectangle == null) targetRectangle = new TargetRectangle();
		if (!sceneOperator && bounds.isEmpty()) {
			SceneWobBase scene = _getRealScene();
			if (scene != null) bounds.setSize(scene.getStageDimension());
		}
		targetRectangle.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
	}

	/** Sets the bounds without marking anything for repaint. */
	void setBoundsQuietly(Rectangle r) {
		bounds.setBounds(r);
		if (targetRectangle != null) targetRectangle.setBounds(r.x, r.y, r.width, r.height);
	}

	public TargetRectangle _getTargetRectangle() { return targetRectangle; }

	/** Returns the scene whose stage image this wob draws to. */
	public SceneWobBase _getRealScene() {
		Wob w = this instanceof SceneWobBase && parent == null ? this : parent;
		while (w != null && !(w instanceof SceneWobBase)) w = w.parent;
		return (SceneWobBase) w;
	}

	/** Returns the bounds of the wob in the coordinates of the stage image it draws to. */
	public Rectangle _getBoundsInRealScene() {
		return getBounds();
	}

	/** Returns the part of the drawn area that lies on the stage image. */
	public Rectangle _getVisibleTargetAreaInRealScene() {
		Rectangle box = getBoundingBox();
		SceneWobBase scene = _getRealScene();
		if (scene == null) return box;
		return box.intersection(new Rectangle(scene.getStageDimension()));
	}

	/** Returns the area (in scene coordinates) that the wob paints, rotation included. */
	public Rectangle getBoundingBox() {
		if (targetRectangle == null) return new Rectangle();
		double angle = targetRectangle.getAngle();
		if (angle == 0) return targetRectangle.getIntBounds();
		double w = targetRectangle.getWidth(), h = targetRectangle.getHeight();
		double cx = targetRectangle.getX() + w / 2, cy = targetRectangle.getY() + h / 2;
		double cos = Math.abs(Math.cos(angle)), sin = Math.abs(Math.sin(angle));
		double bw = w * cos + h * sin, bh = w * sin + h * cos;
		return new Rectangle((int) Math.floor(cx - bw / 2) - 1, (int) Math.floor(cy - bh / 2) - 1, (int) Math.ceil(bw) + 3, (int) Math.ceil(bh) + 3);
	}

	/** Converts display coordinates to the local coordinates of this wob (origin at its top left corner). */
	public double[] toLocal(double x, double y) {
		double[] p;
		Wob outer = interactiveParent != null ? interactiveParent : parent;
		if (outer == null) {
			p = new double[] { x, y };
			Rectangle rect = core == null || core.getDisplay() == null ? null : core.getDisplay()._getDisplayRect();
			Dimension stage = this instanceof SceneWobBase ? ((SceneWobBase) this).getStageDimension() : null;
			if (rect != null && stage != null && rect.width > 0 && rect.height > 0) {
				p[0] = (x - rect.x) * stage.width / rect.width;
				p[1] = (y - rect.y) * stage.height / rect.height;
			}
			return p;
		}
		p = outer.toLocal(x, y);
		p = outer._translateToChild(p[0], p[1], this);
		if (!sceneOperator || interactiveParent != null) return p;
		double lx = p[0] - bounds.x, ly = p[1] - bounds.y;
		if (targetRectangle != null && targetRectangle.getAngle() != 0) {
			double cx = bounds.width / 2.0, cy = bounds.height / 2.0;
			double sin = Math.sin(targetRectangle.getAngle()), cos = Math.cos(targetRectangle.getAngle());
			double dx = lx - cx, dy = ly - cy;
			lx = cx + dx * cos - dy * sin;
			ly = cy + dx * sin + dy * cos;
		}
		return new double[] { lx, ly };
	}

	/** Converts local coordinates of this wob to those of a child scene that takes its input. Overridden by the wobs. */
	public double[] _translateToChild(double x, double y, Wob child) {
		return new double[] { x, y };
	}

	/** Returns true if the local point lies on the wob. */
	public boolean contains(int x, int y) {
		return visible && x >= 0 && y >= 0 && x < bounds.width && y < bounds.height;
	}

	// ---------------------------------------
	// Painting
	// ---------------------------------------

	/** Marks the wob for re-rendering. */
	public void repaint() {
		if (core == null) return;
		// The core looks up the child of the root scene that holds a dirty wob, so only wobs below the root are listed
		Wob top = this;
		while (top.parent != null) top = top.parent;
		if (top != this && top == core._getRootScene() && !core.dirtyWobs.contains(this)) core.dirtyWobs.addElement(this);
		updateArea(getBoundingBox());
	}

	/** Adds an area of this wob to the update areas of its scene. */
	private void updateArea(Rectangle area) {
		SceneWobBase scene = _getRealScene();
		if (scene instanceof SceneWob && area != null) ((SceneWob) scene)._updateArea(area, this);
	}

	/** Returns true if the wob must be redrawn completely whenever anything below it changes. Overridden by the wobs. */
	public boolean _isFullRepaintRequired() { return false; }

	/**
	 * Called before the scene renders its wobs: renders the scenes this wob shows (its references and
	 * interactive scenes) and repaints the wob if one of them changed. Overridden by the wobs.
	 */
	public void prepareForSceneRender() {
		Vector shown = new Vector(interactiveSceneChildren);
		Enumeration e = refs.elements();
		while (e.hasMoreElements()) shown.addElement(e.nextElement());
		for (int i = 0; i < shown.size(); i++) {
			Object o = shown.elementAt(i);
			if (o instanceof SceneWob && o != _getRealScene()) {
				SceneWob scene = (SceneWob) o;
				scene.render();
				if (scene._wasModifiedInThisFrame()) repaint();
			}
		}
	}

	/** Paints the wob; g is a WfGraphics on the stage image. Overridden by the wobs. */
	public void paint(Graphics g) {
	}

	/** Filters the pixels of the stage below the wob. Overridden by the filter wobs. */
	public void filterPixels(WfImage source, WfImage target, Rectangle sourcerec, Rectangle targetrec) {
	}

	public boolean isVisible() { return visible; }

	public void setVisible(boolean b) {
		if (visible == b) return;
		if (!b) repaint();
		visible = b;
		area().setVisible(b);
		if (b) repaint();
		else {
			Enumeration e = _getDescendants(true).elements();
			e.nextElement();
			while (e.hasMoreElements()) ((Wob) e.nextElement())._ancestorDeactivated();
		}
	}

	/** Called when an ancestor was deactivated. Overridden by the wobs. */
	public void _ancestorDeactivated() {
	}

	public double _getOpacity() { return opacity; }

	public void _setOpacity(double percent) {
		opacity = percent;
		repaint();
	}

	/** Moves the wob to a layer (PlayerConstants.LAYER_*), at the given place among the wobs of that layer (-1 = last). */
	public void setLayer(int zOrder, int definedOrder) {
		if (area().getParent() instanceof AwtArea) area().moveToZOrder(zOrder, definedOrder);
		repaint();
	}

	/** True once if the wob should be stamped into the background of its scene. */
	boolean _takeStampRequest() {
		boolean s = stampPending;
		stampPending = false;
		return s;
	}

	// ---------------------------------------
	// References and resources
	// ---------------------------------------

	public Wob _getRef(int dataNo) { return (Wob) refs.get(new IntKey(dataNo)); }

	public void _addRef(int dataNo, Wob wob) {
		if (wob == null) refs.remove(new IntKey(dataNo));
		else refs.put(new IntKey(dataNo), wob);
	}

	/** Returns the stage image of the scene referenced under the data number. */
	public WfImage _getImageRef(int dataNo) {
		Wob ref = _getRef(dataNo);
		if (ref instanceof SceneWobBase) return ((SceneWobBase) ref).getStageImage();
		return null;
	}

	/** Returns the image of the file dependency with the given key. */
	public WfImage _getWfImage(String key) {
		String file = (String) dependencies.get(key);
		return file == null ? null : core._getResourceManager().getWFImage(file);
	}

	public Resource getResource(String name) {
		return core._getResourceManager().getResource(name);
	}

	/** Returns the resource of the file dependency with the given key. */
	public Resource getResourceById(String key) {
		String file = (String) dependencies.get(key);
		return file == null ? null : getResource(file);
	}

	// ---------------------------------------
	// Wires
	// ---------------------------------------

	/** Routes the carrier over every wire of the outport. */
	public void send(Wob value, int port) {
		if (core == null) return;
		Port p = (Port) outPorts.get(core.wrapKey(port));
		if (p == null) return;
		for (int i = 0; i < p.wires.size(); i++) core.routeWire(value, (Wire) p.wires.elementAt(i));
	}

	public void sendPulse(int port) { send(this, port); }

	public void sendNumber(double value, int port) {
		NumberWob w = new NumberWob(); w._value = value;
		send(w, port);
	}

	public void sendNumber2D(double x, double y, int port) {
		Number2DWob w = new Number2DWob(); w._x = x; w._y = y;
		send(w, port);
	}

	public void sendBoolean(boolean value, int port) {
		BoolWob w = new BoolWob(); w._value = value;
		send(w, port);
	}

	public void sendColor(int rgb, int port) {
		ColorWob w = new ColorWob(); w._color = rgb;
		send(w, port);
	}

	public void sendText(String text, int port) {
		TextWob w = new TextWob(); w._value = text;
		send(w, port);
	}

	/** Handles a value arriving on an inport; handles the inports every wob has. Overridden by the wobs. */
	public void processInportEvent(Wob source, int inport) {
		switch (inport) {
			case PlayerConstants.INPORT_SET_LOCATION:
				if (source instanceof Number2DWob) {
					Number2DWob p = (Number2DWob) source;
					int x = (int) p._x, y = (int) p._y;
					if (fixPoint == PlayerConstants.FIXPOINT_CENTER) { x -= bounds.width / 2; y -= bounds.height / 2; }
					setBounds(x, y, bounds.width, bounds.height);
				}
				break;
			case PlayerConstants.INPORT_SET_DIMENSION:
				if (source instanceof Number2DWob) {
					Number2DWob d = (Number2DWob) source;
					int w = (int) d._x, h = (int) d._y, x = bounds.x, y = bounds.y;
					if (fixPoint == PlayerConstants.FIXPOINT_CENTER) { x += (bounds.width - w) / 2; y += (bounds.height - h) / 2; }
					setBounds(x, y, w, h);
				}
				break;
			case PlayerConstants.INPORT_SET_OPACITY:
				if (source instanceof NumberWob) _setOpacity(((NumberWob) source)._value);
				break;
			case PlayerConstants.INPORT_BRING_TO_FRONT:
				setLayer(area().zOrder, 0);
				break;
			case PlayerConstants.INPORT_SEND_TO_BACK:
				setLayer(area().zOrder, -1);
				break;
			case PlayerConstants.INPORT_BRING_FORWARD:
				if (area().getParent() instanceof AwtArea) area().stepZOrder(true);
				break;
			case PlayerConstants.INPORT_SEND_BACKWARD:
				if (area().getParent() instanceof AwtArea) area().stepZOrder(false);
				break;
			case PlayerConstants.INPORT_REQUEST_FOCUS:
				requestFocus();
				break;
			case PlayerConstants.INPORT_STAMP_BACKGROUND:
				stampPending = true;
				repaint();
				break;
			case PlayerConstants.INPORT_ACTIVATE:
				setVisible(true);
				break;
			case PlayerConstants.INPORT_DEACTIVATE:
				setVisible(false);
				break;
		}
	}

	// ---------------------------------------
	// Events
	// ---------------------------------------

	/** Enables AWT events (mask of AWTEvent) on the wob's area and, with the sign bit, the player events. */
	public void enableEvents(long mask) {
		if ((mask & PLAYER_EVENT_MASK) != 0 && core != null && !core.eventWobs.contains(this)) core.eventWobs.addElement(this);
		if ((mask & 0x7fffffffL) != 0) area().enableEventTypes(mask & 0x7fffffffL);
	}

	public void disableEvents(long mask) {
		if ((mask & PLAYER_EVENT_MASK) != 0 && core != null) core.eventWobs.removeElement(this);
		if ((mask & 0x7fffffffL) != 0) area().disableEventTypes(mask & 0x7fffffffL);
	}

	/** Registers the wob for a system event type (PlayerConstants FRAME, START, STOP, KEY). */
	public void _enableSysEv(int type) {
		Vector layer = core.layers[type];
		if (!layer.contains(this)) layer.addElement(this);
	}

	/** Unregisters the wob; the entry is nulled and purged by the core after the frame. */
	public void _disableSysEv(int type) {
		Vector layer = core.layers[type];
		int i = layer.indexOf(this);
		if (i >= 0) layer.setElementAt(null, i);
	}

	/** Handles a system event. Overridden by the wobs. */
	public void _handleSysEv(Event e) {
	}

	/** Dispatches a player event. */
	public void processEvent(PlayerEvent e) {
		processPlayerEvent(e);
	}

	/** Handles a player event. Overridden by the wobs. */
	protected void processPlayerEvent(PlayerEvent e) {
	}

	/** Dispatches an AWT event of the wob's area to the handlers and listeners. */
	public void processEvent(AWTEvent e) {
		if (e instanceof MouseEvent) {
			MouseEvent me = (MouseEvent) e;
			if (me.getID() == MouseEvent.MOUSE_WHEEL) Java2Code.dispatchWheelToWidget(me, this);
			else if (me.getID() == MouseEvent.MOUSE_MOVED || me.getID() == MouseEvent.MOUSE_DRAGGED) {
				processMouseMotionEvent(me);
				if (mouseMotionListener != null) {
					if (me.getID() == MouseEvent.MOUSE_MOVED) mouseMotionListener.mouseMoved(me);
					else mouseMotionListener.mouseDragged(me);
				}
			}
			else {
				processMouseEvent(me);
				if (mouseListener != null) {
					switch (me.getID()) {
						case MouseEvent.MOUSE_PRESSED: mouseListener.mousePressed(me); break;
						case MouseEvent.MOUSE_RELEASED: mouseListener.mouseReleased(me); break;
						case MouseEvent.MOUSE_CLICKED: mouseListener.mouseClicked(me); break;
						case MouseEvent.MOUSE_ENTERED: mouseListener.mouseEntered(me); break;
						case MouseEvent.MOUSE_EXITED: mouseListener.mouseExited(me); break;
					}
				}
			}
		}
		else if (e instanceof KeyEvent) {
			KeyEvent ke = (KeyEvent) e;
			if (keyListener != null) {
				switch (ke.getID()) {
					case KeyEvent.KEY_PRESSED: keyListener.keyPressed(ke); break;
					case KeyEvent.KEY_RELEASED: keyListener.keyReleased(ke); break;
					case KeyEvent.KEY_TYPED: keyListener.keyTyped(ke); break;
				}
			}
		}
		else if (e instanceof FocusEvent) {
			FocusEvent fe = (FocusEvent) e;
			if (fe.getID() == FocusEvent.FOCUS_GAINED) {
				sendPulse(PlayerConstants.OUTPORT_FOCUS_GAINED);
				if (focusListener != null) focusListener.focusGained(fe);
			}
			else if (fe.getID() == FocusEvent.FOCUS_LOST) {
				sendPulse(PlayerConstants.OUTPORT_FOCUS_LOST);
				if (focusListener != null) focusListener.focusLost(fe);
			}
		}
		else if (e instanceof ComponentEvent) processComponentEvent((ComponentEvent) e);
	}

	/** Handles a mouse event in local coordinates. Overridden by the wobs. */
	public void processMouseEvent(MouseEvent e) {
	}

	/** Handles a mouse motion event in local coordinates. Overridden by the wobs. */
	public void processMouseMotionEvent(MouseEvent e) {
	}

	/** Handles a mouse wheel event in local coordinates. Overridden by the wobs. */
	public void processMouseWheelEvent(MouseWheelEvent e) {
	}

	/** Handles a component event of the wob's area. Overridden by the wobs. */
	public void processComponentEvent(ComponentEvent e) {
	}

	public void addMouseListener(MouseListener l) {
		mouseListener = AWTEventMulticaster.add(mouseListener, l);
		area().enableEventTypes(AWTEvent.MOUSE_EVENT_MASK);
	}

	public void addMouseMotionListener(MouseMotionListener l) {
		mouseMotionListener = AWTEventMulticaster.add(mouseMotionListener, l);
		area().enableEventTypes(AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	public void addKeyListener(KeyListener l) {
		keyListener = AWTEventMulticaster.add(keyListener, l);
		area().enableEventTypes(AWTEvent.KEY_EVENT_MASK);
	}

	public void addFocusListener(FocusListener l) {
		focusListener = AWTEventMulticaster.add(focusListener, l);
		area().enableEventTypes(AWTEvent.FOCUS_EVENT_MASK);
	}

	public boolean isFocusable() { return false; }

	public void requestFocus() { area().requestFocus(); }

	public void setCursor(Cursor cursor) {
		this.cursor = cursor;
		area().setCursor(cursor);
	}

	public Cursor getCursor() { return cursor == null ? Cursor.getDefaultCursor() : cursor; }

	/** Returns the AWT component that stands for the wob. */
	public Component getAwtComponent() { return area(); }

	// ---------------------------------------
	// Life cycle and memory
	// ---------------------------------------

	/** Called on the first frame. Overridden by the wobs. */
	public void _presentationStarted() {
	}

	/** Called when the player shuts down. Overridden by the wobs. */
	public void destroy() {
	}

	/** Returns the bytes the wob holds. Overridden by the wobs. */
	public int getMemoryUsage() { return 0; }

	/** Prints what the wob holds. Overridden by the wobs. */
	public void printMemoryUsageInfo(PrintStream out) {
		out.println(_getPath() + ": " + getMemoryUsage());
	}
}
