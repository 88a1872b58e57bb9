/*
 * Shows a live OpenGL preview of a GUIScene in a fixed-size window and links clicks on it to the
 * shape tree. start() loads the native libraries once, adds a GLCanvas and starts a thread that
 * checks every 20 ms whether the scene, queued input or a tree selection needs a new frame. Each
 * frame advances the scene with the input gathered by the AWT listeners, configures
 * GLRenderer_hardware and triggers the canvas. The canvas's display callback clears to
 * backgroundColor, draws the optional backdrop and then lets the renderer draw. After the frame, a
 * pressed shape is looked up in the shape tree and selected; setScene and renderFrame share the
 * object lock, so a scene is never swapped in the middle of a frame.
 */
package wobs.scene3d;

import com.galnotec.player.WfImage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.nio.IntBuffer;
import java.util.Enumeration;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCanvas;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLEventListener;
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import wobs.scene3d.gui.guinodes.GUIScene;
import wobs.scene3d.player.EventState;
import wobs.scene3d.player.GLRenderer_hardware;

/**
 * Window with the OpenGL preview of the scene, opened by the preview button of the
 * properties panel. A render thread draws the scene with GLRenderer_hardware into a
 * GLCanvas, over the background color and the optional screenshot backdrop; a click
 * on a shape selects it in the shape tree.
 */
public class GLPreviewFrame extends JFrame
	implements Runnable, GLEventListener, TreeSelectionListener, MouseListener, MouseMotionListener, KeyListener
{
	private static final long serialVersionUID = 3518290463316627457L;
	private static boolean libsLoaded = false;

	public GLCanvas canvas;
	/**
	 * Packed 0xRRGGBB clear color; the top byte is ignored and the clear alpha is always 1.
	 */
	public int backgroundColor;

	private JTree shapeTree;
	private JTree groupTree;
	private GUIScene scene;
	private GLRenderer_hardware renderer = new GLRenderer_hardware();
	/**
	 * Filled by the listeners on the AWT thread and read by the render thread at the start of each
	 * frame.
	 */
	private EventState eventState = new EventState();
	private Thread renderThread;
	/**
	 * Loop flag of the render thread; once stop() clears it, the thread leaves after its current
	 * pass.
	 */
	private boolean running = false;
	/**
	 * Set by tree selection events, so the next pass redraws even when the scene itself has not
	 * changed.
	 */
	private boolean selectionChanged = false;
	private WfImage backdrop;
	private int width;
	private int height;

	public GLPreviewFrame(Scene3DPropertiesPanel owner, JTree shapeTree, JTree groupTree, ShapeSelection shapeSelection, int width, int height, GUIScene scene)
	{
		this.shapeTree = shapeTree;
		this.groupTree = groupTree;
		this.scene = scene;
		// Both trees outlive this frame, so shutdown() must remove these listeners again.
		shapeTree.addTreeSelectionListener(this);
		groupTree.addTreeSelectionListener(this);
		getContentPane().setLayout(new BorderLayout());
		setResizable(false);
		// The canvas and the render thread are not created here; start() adds them.
		setPreviewSize(new Dimension(width, height));
	}

	public void setPreviewSize(Dimension dimension)
	{
		this.width = dimension.width;
		this.height = dimension.height;
		// Sizing the content pane rather than the frame keeps the drawable area at exactly width
		// by height after pack(). The same numbers are passed to the renderer each frame.
		getContentPane().setPreferredSize(new Dimension(this.width, this.height));
		pack();
		markDirty();
	}

	public void setBackdrop(WfImage backdrop)
	{
		this.backdrop = backdrop;
		markDirty();
	}

	public synchronized void setScene(GUIScene scene)
	{
		// This method holds the same lock as renderFrame, so the swap waits until a running frame
		// has finished.
		this.scene = scene;
		this.renderer.requestReset();
		markDirty();
	}

	public void markDirty()
	{
		// Calls set() on the scene's field with index 5; every setter here ends with this call
		// after it changes what is drawn.
		this.scene.getField(5).set();
	}

	public boolean isRunning()
	{
		return this.running;
	}

	public void start()
	{
		if (this.canvas == null) {
			try {
				// The flag is set before loading, so a failed load is not tried again by later
				// start() calls.
				if (!libsLoaded) {
					libsLoaded = true;
					JoglLibsLoader.load();
				}
				this.canvas = new GLCanvas(new GLCapabilities());
				this.canvas.addGLEventListener(this);
				this.canvas.addMouseListener(this);
				this.canvas.addMouseMotionListener(this);
				this.canvas.addKeyListener(this);
				getContentPane().add(this.canvas, BorderLayout.CENTER);
				pack();
			}
			catch (Throwable t) {
				// without the native OpenGL libraries the frame stays empty
				t.printStackTrace();
				this.canvas = null;
				return;
			}
		}
		// Only one render thread runs at a time; run() clears renderThread as it exits, which lets
		// a later start() create a new one.
		if (this.renderThread == null) {
			this.running = true;
			this.renderThread = new Thread(this, getClass().getName());
			this.renderThread.start();
		}
	}

	public void stop()
	{
		// renderFrame copes with the canvas becoming null while the render thread finishes its
		// last pass.
		this.running = false;
		if (this.canvas != null) {
			getContentPane().remove(this.canvas);
			this.canvas = null;
		}
	}

	public void shutdown()
	{
		stop();
		this.shapeTree.removeTreeSelectionListener(this);
		this.groupTree.removeTreeSelectionListener(this);
		dispose();
	}

	public void run()
	{
		while (this.running)
		{
			// A pass renders only when one of these conditions asks for a frame; otherwise the
			// thread just sleeps, which gives at most about 50 passes a second.
			if (this.scene.needsRendering() || this.eventState.hasPending() || this.selectionChanged || this.scene.hasPendingEvents())
			{
				try {
					// Exceptions are caught here, so one failing frame does not end the loop.
					renderFrame();
				}
				catch (Exception t) {
					t.printStackTrace();
				}
			}
			try
			{
				Thread.sleep(20L);
			}
			catch (Exception ignored)
			{
			}
		}
		this.renderThread = null;
	}

	private synchronized void renderFrame()
	{
		// The field is read once into a local because stop() on another thread may set it to null
		// during the frame.
		GLCanvas target = this.canvas;
		if (target == null) {
			return;
		}
		// The flag is cleared before the frame, so a selection made during it, including the one
		// made below, requests another pass.
		this.selectionChanged = false;
		// Input is updated first, then queued scene events run, then the frame step at time 0.
		// This way the renderer is configured with the state the scene reached this frame, and
		// target.display() runs the GL callbacks before endOfFrame.
		this.eventState.update();
		this.scene.dispatchEvents();
		this.scene.newFrame(0.0D, this.eventState);
		// The viewport and the size both cover the whole preview; the pointer position comes from
		// the events updated above.
		this.renderer.configure(this.scene, new Rectangle(0, 0, this.width, this.height), new Dimension(this.width, this.height), this.eventState.x, this.eventState.y, true, false);
		target.display();
		this.scene.endOfFrame();

		// This runs only while the pointer is pressed. A depth-first walk compares each node's
		// user object with equals, and the first match wins.
		if (this.scene.touchedShape != null && this.eventState.isPressed()) {
			DefaultMutableTreeNode root = (DefaultMutableTreeNode)this.shapeTree.getModel().getRoot();
			for (Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements();) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
				if (this.scene.touchedShape.equals(node.getUserObject())) {
					TreePath path = new TreePath(node.getPath());
					// Clearing the group tree first leaves the shape as the only selection across
					// both trees; each change fires valueChanged and so requests another pass.
					this.groupTree.clearSelection();
					this.shapeTree.scrollPathToVisible(path);
					this.shapeTree.setSelectionPath(path);
					break;
				}
			}
		}
	}

	public void init(GLAutoDrawable drawable)
	{
		this.renderer.init(drawable);
	}

	public void display(GLAutoDrawable drawable)
	{
		GL gl = drawable.getGL();
		// For 0x336699 this gives red 0x33/255 = 0.2, green 0x66/255 = 0.4 and blue 0x99/255 =
		// 0.6.
		gl.glClearColor((this.backgroundColor >> 16 & 0xff) / 255.0F, (this.backgroundColor >> 8 & 0xff) / 255.0F, (this.backgroundColor & 0xff) / 255.0F, 1.0F);
		gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
		if (this.backdrop != null) {
			// the image rows run top down, OpenGL draws them bottom up
			int w = this.backdrop.getWidth();
			int h = this.backdrop.getHeight();
			int[] pixels = this.backdrop.getPixels();
			// With h = 3, source row 0 lands in row 2 and row 2 in row 0, while the middle row
			// stays in place.
			int[] flipped = new int[w * h];
			for (int y = 0; y < h; y++) {
				System.arraycopy(pixels, y * w, flipped, (h - 1 - y) * w, w);
			}
			// Identity matrices put raster position (-1, -1) at the bottom-left corner of the
			// viewport, so the image starts there at 1:1 scale.
			gl.glViewport(0, 0, this.width, this.height);
			gl.glMatrixMode(GL.GL_PROJECTION);
			gl.glLoadIdentity();
			gl.glMatrixMode(GL.GL_MODELVIEW);
			gl.glLoadIdentity();
			gl.glDisable(GL.GL_DEPTH_TEST);
			gl.glRasterPos2f(-1.0F, -1.0F);
			gl.glPixelZoom(1.0F, 1.0F);
			gl.glDrawPixels(w, h, GL.GL_BGRA, GL.GL_UNSIGNED_BYTE, IntBuffer.wrap(flipped));
		}
		// The renderer draws last, on top of the cleared color and the backdrop.
		this.renderer.display(drawable);
	}

	public void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged)
	{
		this.renderer.displayChanged(drawable, modeChanged, deviceChanged);
	}

	public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height)
	{
		this.renderer.reshape(drawable, x, y, width, height);
	}

	public void valueChanged(TreeSelectionEvent e)
	{
		// Runs on the AWT thread; the render thread picks the flag up on its next pass.
		this.selectionChanged = true;
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		// Focus moves to the canvas on a press, so later key events reach keyPressed and
		// keyReleased.
		this.canvas.requestFocus();
		this.eventState.postMouse(e);
	}

	public void mouseReleased(MouseEvent e) {
		this.eventState.postMouse(e);
	}

	public void mouseMoved(MouseEvent e) {
		this.eventState.postMouse(e);
	}

	public void mouseDragged(MouseEvent e) {
		this.eventState.postMouse(e);
	}

	public void keyPressed(KeyEvent e) {
		this.eventState.postKey(e);
	}

	public void keyReleased(KeyEvent e) {
		this.eventState.postKey(e);
	}

	public void keyTyped(KeyEvent e) {
	}
}
