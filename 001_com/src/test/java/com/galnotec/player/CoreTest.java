package com.galnotec.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.junit.Test;

import wobs.number.player.NumberWob;
import wobs.scene.player.SceneWob;

public class CoreTest {

	/** Pulses its outport 5 on request; keeps the number arriving on inport 9. */
	public static class Sender extends Wob {
		double received = Double.NaN;
		public void processInportEvent(Wob source, int inport) {
			super.processInportEvent(source, inport);
			if (inport == 9) received = ((NumberWob) source)._value;
		}
	}

	/** Sends the number arriving on inport 7, plus one, on outport 3; counts the frame events. */
	public static class Receiver extends Wob {
		int frames;
		public void init() { _enableSysEv(PlayerConstants.FRAME); }
		public void _handleSysEv(Event e) { if (e.id == PlayerConstants.FRAME) frames++; }
		public void processInportEvent(Wob source, int inport) {
			super.processInportEvent(source, inport);
			if (inport == 7) sendNumber(((NumberWob) source)._value + 1, 3);
		}
	}

	/** A Receiver that also sends a number on outport 3 each frame. */
	public static class Looper extends Receiver {
		public void _handleSysEv(Event e) { super._handleSysEv(e); sendNumber(0, 3); }
	}

	/** Throws on the first AWT event of its area; counts the events. */
	public static class Failer extends Wob {
		int events;
		public void processEvent(AWTEvent e) { if (events++ == 0) throw new IllegalStateException("first event"); }
	}

	private static class TestDisplay implements Display {
		Vector updated = new Vector();
		public Container getAwtContainer() { return new Container(); }
		public void showDocument(URL url, String target) {}
		public String getParameter(String name) { return null; }
		public void _showImage(Image image) {}
		public void _setDisplayData(int[] data, int width, int height) {}
		public void _updateDisplay(Vector rects) { updated.addAll(rects); }
		public void _setProgress(int progress) {}
		public void showStatus(String message) {}
		public Image _createImage(int w, int h) { return new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB); }
		public PopupMenu getPopupMenu() { return null; }
		public void _decidePopup(MouseEvent me) {}
		public void processKeyEvent(KeyEvent ke) {}
		public Rectangle _getDisplayRect() { return new Rectangle(0, 0, 64, 48); }
		public void send(String name, String value) {}
	}

	/** Wob records as Publisher writes them: root scene 0 with wob 1 (Sender) and wob 2 (Receiver). */
	private static byte[] content() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// root scene: name, no dependencies, no operator, no references, no wires
		out.writeUTF("root"); out.writeFloat(0); out.writeBoolean(false); out.writeShort(0); out.writeShort(0);
		// scene properties: push at start-up, width, height, colour, scene mode
		out.writeBoolean(false); out.writeShort(64); out.writeShort(48); out.writeInt(0xff112233); out.writeShort(0);
		out.writeShort(2);
		// wob 1: wire from outport 5 to wob 2 inport 7 with the number 42 as wire parameter
		out.writeShort(1);
		out.writeUTF("a"); out.writeFloat(0); out.writeBoolean(false); out.writeShort(0);
		out.writeShort(1); out.writeShort(5); out.writeShort(2); out.writeShort(7); out.writeBoolean(true); out.writeByte(0); out.writeDouble(42);
		out.writeShort(0);
		// wob 2: wire from outport 3 to wob 1 inport 9
		out.writeShort(2);
		out.writeUTF("b"); out.writeFloat(0); out.writeBoolean(false); out.writeShort(0);
		out.writeShort(1); out.writeShort(3); out.writeShort(1); out.writeShort(9); out.writeBoolean(false);
		out.writeShort(0);
		return bytes.toByteArray();
	}

	@Test
	public void wiresQueuedOutsideTheFrameAreRoutedInTheNextFrame() throws Exception {
		TestDisplay display = new TestDisplay();
		Core core = new Core();
		core.init(new Vector(), 64, 48, null, display, false);
		// The name of the content file is a lost string: the stream cannot be opened, no wobs are made
		core.loadContent();
		assertNull(core._getActiveScene());

		// Create and load the wobs as loadContent does after the header
		core.wobs = new Wob[] { new SceneWob(), new Sender(), new Receiver() };
		for (int i = 0; i < core.wobs.length; i++) { core.wobs[i].core = core; core.wobs[i].index = i; }
		core.wobs[0].load(new DataInputStream(new ByteArrayInputStream(content())), core, null);
		SceneWob scene = (SceneWob) core.wobs[0];
		core.setActiveScene(scene);
		Sender a = (Sender) core.wobs[1];
		Receiver b = (Receiver) core.wobs[2];
		assertEquals(a, scene.getChild("a"));
		assertEquals(new Rectangle(0, 0, 64, 48), scene.stageBounds);

		a.sendPulse(5);
		assertTrue(Double.isNaN(a.received));	// outside the routing phase the wire waits for the next frame
		core.stepFrame();
		assertEquals(43.0, a.received, 0);		// wire parameter 42 delivered, answer routed back in the same frame
		assertEquals(1, b.frames);
		assertEquals(0xff112233, scene.getStageImage().getPixels()[0]);
		assertEquals(new Rectangle(0, 0, 64, 48), display.updated.elementAt(0));
	}

	@Test
	public void aSceneOperatorOnTheEditorsDefaultCursorLoads() throws Exception {
		ContentFixture f = new ContentFixture(1, "com.galnotec.player.Wob");
		f.cursor = 14;	// the last entry of the editor's cursor combo box, its default
		f.child(1, new Rectangle(1, 2, 10, 5));
		f.end();
		f.load();	// no frame: painting stops at PlayerTools' lost property
		assertEquals(new Rectangle(1, 2, 10, 5), f.wob(1).getBounds());
		assertEquals(Cursor.getDefaultCursor(), f.wob(1).getCursor());
	}

	@Test
	public void aWiringLoopInTheCoresThreadMeetsTheGuardAndFramesGoOn() throws Exception {
		// each frame wob 1 sends to wob 2, which sends it back to wob 1
		ContentFixture f = new ContentFixture(2, Looper.class.getName(), Receiver.class.getName());
		f.child(1, null, new int[] {3, 2, 7});
		f.end();
		f.child(2, null, new int[] {3, 1, 7});
		f.end();
		Core core = f.start();
		long timeout = System.currentTimeMillis() + 60000;
		while (f.status() == null && System.currentTimeMillis() < timeout) Thread.sleep(10);
		assertNotNull(f.status());
		int frames = core.getFrameNumber();
		while (core.getFrameNumber() < frames + 3 && System.currentTimeMillis() < timeout) Thread.sleep(10);
		assertTrue(core.getFrameNumber() >= frames + 3);
		core.waitUntilStopped();
	}

	@Test
	public void anEventThatThrowsOnTheDebugWorkerLetsTheCallerGoOn() throws Exception {
		Core core = new Core();
		core.init(new Vector(), 64, 48, null, new TestDisplay(), false);
		core.awtComponent = new Container();	// a debug listener: events are handled on a worker thread
		final Failer wob = new Failer();
		wob.core = core;
		final AwtArea area = wob.area();
		Thread caller = new Thread() {
			public void run() {
				area.processEvent(new ComponentEvent(area, ComponentEvent.COMPONENT_RESIZED));
				area.processEvent(new ComponentEvent(area, ComponentEvent.COMPONENT_MOVED));
			}
		};
		caller.setDaemon(true);
		caller.start();
		caller.join(10000);
		assertFalse(caller.isAlive());
		assertEquals(2, wob.events);
	}

	@Test
	public void theServletsCleanupThreadPurgesWhenDueAndWaitsForTheNextPeriod() throws Exception {
		final File folder = Files.createTempDirectory("render").toFile();
		// the init parameters' names are lost strings: every one of them reads "", which is the daily cleanup period
		InvocationHandler handler = new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) {
				if (m.getName().equals("getServletContext")) return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ServletContext.class }, this);
				if (m.getName().equals("getRealPath")) return folder.getPath();
				return m.getName().equals("getInitParameter") ? "" : null;
			}
		};
		ServerRendererServlet servlet = new ServerRendererServlet();
		long start = System.currentTimeMillis();
		servlet.init((ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ServletConfig.class }, handler));
		Field next = ServerRendererServlet.class.getDeclaredField("nextCleanupTime");
		next.setAccessible(true);
		long timeout = start + 5000;
		while (next.getLong(servlet) <= start && System.currentTimeMillis() < timeout) Thread.sleep(10);
		servlet.destroy();
		folder.delete();
		long day = 1000L * 60 * 60 * 24;
		assertEquals(start - start % day + day, next.getLong(servlet));	// the start of the next day
	}

	@Test
	public void graphicsDrawIntoThePixelsOfAnImageWithAlpha() {
		WfImage argb = new WfImage(new int[4 * 3], 4, 3, null, WfImage.TYPE_INT_ARGB);
		Graphics g = Java2Code.createGraphics(argb);
		g.setColor(new Color(0x80ff0000, true));
		g.fillRect(1, 1, 2, 1);
		assertEquals(0x80ff0000, argb.getPixels()[4 + 1]);
		assertEquals(0, argb.getPixels()[0]);
	}
}
