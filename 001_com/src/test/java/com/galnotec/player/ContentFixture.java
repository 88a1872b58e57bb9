package com.galnotec.player;

import java.awt.Container;
import java.awt.Image;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.Event;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import wobs.scene.player.SceneWob;

/**
 * Writes the wob records of a content stream in the layout of the editor's Publisher and plays them with Core
 * the way ServerRendererPlayer does (init, loadContent, player time, stepFrame), for the tests of the wobs.
 * Wob 0 is the root scene; the records of its children follow with child(...) and end().
 */
public class ContentFixture {

	public static final int STAGE_WIDTH = 40, STAGE_HEIGHT = 30;

	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	/** The stream the wobs' readData fields are written to. */
	public final DataOutputStream out = new DataOutputStream(bytes);

	private final String[] classes;

	private Core core;

	private long startTime;

	/** The cursor type written in the records of scene operators. */
	public int cursor = 0;

	private final TestDisplay display = new TestDisplay();

	/** Takes the wob classes and writes the record of the root scene with its number of children. */
	public ContentFixture(int childCount, String... childClasses) throws IOException {
		classes = new String[childClasses.length + 1];
		classes[0] = "wobs.scene.player.SceneWob";
		System.arraycopy(childClasses, 0, classes, 1, childClasses.length);
		record("scene", null);
		out.writeBoolean(false);	// push at start-up
		out.writeShort(STAGE_WIDTH);
		out.writeShort(STAGE_HEIGHT);
		out.writeInt(0xff000000);
		out.writeShort(0);			// scene mode
		out.writeShort(childCount);
	}

	/**
	 * Starts the record of the child with the given wob number: not a scene operator if area is null;
	 * wires are {outport, target wob, inport}. Its readData fields follow on out, then end().
	 */
	public DataOutputStream child(int wob, Rectangle area, int[]... wires) throws IOException {
		out.writeShort(wob);
		record("wob" + wob, area, wires);
		return out;
	}

	/** Ends a record that has no children. */
	public void end() throws IOException {
		out.writeShort(0);
	}

	private void record(String name, Rectangle area, int[]... wires) throws IOException {
		out.writeUTF(name);
		out.writeFloat(0);			// file dependencies
		out.writeBoolean(area != null);
		if (area != null) {
			out.writeShort(area.x);
			out.writeShort(area.y);
			out.writeShort(area.width);
			out.writeShort(area.height);
			out.writeFloat(100);	// opacity
			out.writeBoolean(true);	// active at start-up
			out.writeBoolean(false);	// stamp
			out.writeShort(PlayerConstants.FIXPOINT_TOPLEFT);
			out.writeShort(cursor);
		}
		out.writeShort(0);			// references
		out.writeShort(wires.length);
		for (int i = 0; i < wires.length; i++) {
			out.writeShort(wires[i][0]);
			out.writeShort(wires[i][1]);
			out.writeShort(wires[i][2]);
			out.writeBoolean(false);
		}
	}

	/** Loads the content as load() does, then renders the first frame. */
	public Core play() throws Exception {
		load();
		startTime = core.playerTime = System.currentTimeMillis();
		step(0);
		return core;
	}

	/**
	 * Creates the core, the wobs and loads their records as Core.loadContent does after the content header and its
	 * licence check (the content file's name is a lost string, so loadContent itself opens no stream); renders no frame.
	 */
	public Core load() throws Exception {
		core = new Core();
		core.init(new Vector(), STAGE_WIDTH, STAGE_HEIGHT, null, display, false);
		core.loadContent();
		loadWobs();
		return core;
	}

	/**
	 * Starts the core with its own frame thread, as the players do. Once the thread is in its frame loop (its own
	 * loadContent finds no content), loads the wobs into it between two frames.
	 */
	public Core start() throws Exception {
		core = new Core();
		core.init(new Vector(), STAGE_WIDTH, STAGE_HEIGHT, null, display, true);
		while (core.systemTime == 0) Thread.sleep(5);
		synchronized (core) { loadWobs(); }
		return core;
	}

	private void loadWobs() throws Exception {
		core.wobs = new Wob[classes.length];
		for (int i = 0; i < classes.length; i++) {
			core.wobs[i] = (Wob) Class.forName(classes[i]).newInstance();
			core.wobs[i].core = core; core.wobs[i].index = i;
		}
		core.wobs[0].load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), core, null);
		core.setActiveScene((SceneWob) core.wobs[0]);
		core.initEvents.addElement(new Event(null, 1, null));
	}

	/** Renders the next frame at the given time after the start, in milliseconds. */
	public void step(long millis) {
		core.playerTime = core.systemTime = startTime + millis;
		core.stepFrame();
	}

	/** Returns the wob with the given number. */
	public Wob wob(int wob) {
		return core.wobs[wob];
	}

	/** Returns the last status message shown on the display, or null. */
	public String status() {
		return display.status;
	}

	/** A display without a window. */
	private static class TestDisplay implements Display {
		public Container getAwtContainer() { return null; }
		public void showDocument(URL url, String target) {}
		public String getParameter(String name) { return null; }
		public void _showImage(Image image) {}
		public void _setDisplayData(int[] displayData, int width, int height) {}
		public void _updateDisplay(Vector displayPartials) {}
		public void _setProgress(int progress) {}
		volatile String status;
		public void showStatus(String message) { status = message; }
		public Image _createImage(int width, int height) { return new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB); }
		public PopupMenu getPopupMenu() { return null; }
		public void _decidePopup(MouseEvent me) {}
		public void processKeyEvent(KeyEvent ke) {}
		public Rectangle _getDisplayRect() { return new Rectangle(0, 0, STAGE_WIDTH, STAGE_HEIGHT); }
		public void send(String windowId, String data) {}
	}
}
