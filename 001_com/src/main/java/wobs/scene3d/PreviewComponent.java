/*
 * Shows a live preview of a GUIScene in a Swing component and keeps it in step with two selection
 * trees. A background thread runs run, which every 20 ms or so calls renderFrame when the scene,
 * input or selection has changed. renderFrame draws into the back one of two pixel buffers and
 * then swaps, and paint copies the front image to the screen. Mouse and key events queue into
 * eventState for the next frame, and a click on a shape becomes a selection in the primary tree. A
 * render level climbing from 0 to 5 while nothing changes drives successive full redraws.
 */
package wobs.scene3d;

import com.galnotec.player.WfGraphics;
import com.galnotec.player.WfImage;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.text.NumberFormat;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import wobs.scene3d.gui.guinodes.GUINode;
import wobs.scene3d.gui.guinodes.GUIScene;
import wobs.scene3d.player.EventState;
import wobs.scene3d.player.ImperialFormat;
import wobs.scene3d.player.Math3D;
import wobs.scene3d.player.MetricFormat;
import wobs.scene3d.player.Vertex3D_fp;
import wobs.scene3d.player.X3DNode;
import wobs.scene3d.util.Utils;

public class PreviewComponent extends JComponent
	implements Runnable, TreeSelectionListener, FocusListener, MouseListener, MouseMotionListener
{
	private static final long serialVersionUID = 7674248217797188641L;
	private Thread renderThread;
	/**
	 * Double buffer: the pixel array of buffer i feeds source i, which backs image i. renderFrame
	 * writes the buffer at currentFrame ^ 1, and paint shows the image at currentFrame.
	 */
	private Image[] frameImages = new Image[2];
	private WfImage[] frameBuffers = new WfImage[2];
	private MemoryImageSource[] frameSources = new MemoryImageSource[2];
	private int currentFrame = 0;
	protected WfImage backdrop;
	protected GUIScene scene;
	protected PreviewRenderer renderer;
	protected EventState eventState = new EventState();
	protected int width;
	protected int height;
	private JTree primaryTree;
	private JTree secondaryTree;
	private boolean running = false;
	private int[] backdropPixels;
	private Image logoImage;
	public int backgroundColor;
	protected GUINode pendingNode;
	private boolean selectionChanged;
	protected boolean selectionPending;
	protected Point dragOrigin = new Point();
	private boolean imageEnabled = true;
	private float fps = 0.0F;
	private boolean showFps = false;
	/**
	 * Ranges from 0, just after a change, to 5. run raises it once 400 ms pass without a change,
	 * and renderFrame resets or overrides it.
	 */
	protected int renderLevel = 0;
	private long lastChangeTime = 0L;
	private boolean drawing = false;
	/**
	 * Set by drawTouchOverlay when a traced ray hits, so the overlay stays drawn on later frames
	 * until another mode clears it.
	 */
	boolean dragging;
	Vertex3D_fp touchVertex = new Vertex3D_fp();

	public PreviewComponent(
		JTree primaryTree,
		JTree secondaryTree,
		ShapeSelection anaglyphBusClosure,
		int logicalWidth,
		int logicalHeight,
		GUIScene target,
		Color backgroundColor)
	{
		// Mask 8 is AWTEvent.KEY_EVENT_MASK, so key events reach processKeyEvent without a
		// KeyListener.
		enableEvents(8L);
		super.setFocusable(true);
		addFocusListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		this.primaryTree = primaryTree;
		this.secondaryTree = secondaryTree;
		this.scene = target;
		this.backgroundColor = backgroundColor.getRGB();
		primaryTree.addTreeSelectionListener(this);
		secondaryTree.addTreeSelectionListener(this);
		this.renderer = new PreviewRenderer(anaglyphBusClosure);
		setDoubleBuffered(false);
		// The logo is waited for in full so its width and height are known when its pixels are
		// grabbed into backdropPixels. On failure the error is printed and backdropPixels may stay
		// null, in which case blendLogo skips the logo.
		this.logoImage = Toolkit.getDefaultToolkit().getImage(Utils.getResourceUrl(decode("")));
		MediaTracker mediaTracker = new MediaTracker(this);
		try
		{
			mediaTracker.addImage(this.logoImage, 1);
			mediaTracker.waitForID(1);
			this.backdropPixels = new int[this.logoImage.getWidth(this) * this.logoImage.getHeight(this)];
			PixelGrabber pixelGrabber = new PixelGrabber(this.logoImage, 0, 0, this.logoImage.getWidth(this), this.logoImage.getHeight(this), this.backdropPixels, 0, this.logoImage.getWidth(this));
			pixelGrabber.grabPixels();
		}
		catch (Exception t) {
			t.printStackTrace();
		}
		// Runs one frame on the scene before any buffers exist. setViewSize comes last because it
		// allocates the buffers and marks the scene dirty.
		target.newFrame(0.0D, this.eventState);
		target.endOfFrame();
		target.getNode(5).getField(27).set();
		setViewSize(new Dimension(logicalWidth, logicalHeight));
	}

	public void setBackdrop(WfImage backdrop) { this.backdrop = backdrop;
		markDirty(); }

	public void setViewSize(Dimension dimension)
	{
		this.width = dimension.width;
		this.height = dimension.height;

		for (int bufferIndex = 0; bufferIndex < 2; ++bufferIndex)
		{
			// The buffer's pixel array is handed to its MemoryImageSource with 24-bit RGB masks,
			// so writing pixels and then calling newPixels updates the image. Animated full-buffer
			// mode makes newPixels resend the whole frame.
			this.frameBuffers[bufferIndex] = new WfImage(this.width, this.height, null, 1);
			this.frameBuffers[bufferIndex]._fill(this.backgroundColor);
			this.frameSources[bufferIndex] = new MemoryImageSource(this.width, this.height, new DirectColorModel(24, 16711680, 65280, 255), this.frameBuffers[bufferIndex].getPixels(), 0, this.width);

			this.frameSources[bufferIndex].setAnimated(true);
			this.frameSources[bufferIndex].setFullBufferUpdates(true);
			this.frameImages[bufferIndex] = createImage(this.frameSources[bufferIndex]);
		}
		setSize(this.width, this.height);

		markDirty();
	}

	/**
	 * Only sets a flag; the render thread picks it up and forces a full redraw.
	 */
	public void valueChanged(TreeSelectionEvent e)
	{
		this.selectionChanged = true;
	}

	@Override
	public void processKeyEvent(KeyEvent keyEvent)
	{
		this.eventState.postKey(keyEvent);
	}

	public void setShowFps(boolean showFps)
	{
		this.showFps = showFps;
	}
	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Taking focus on a press lets later key events reach processKeyEvent.
	 */
	public void mousePressed(MouseEvent e) {
		requestFocus();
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

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
		this.eventState.reset();
	}
	/**
	 * Depth-first search over the tree's user objects, each cast to GUINode, for one equal to
	 * target. Returns a path built from the primary tree's model, or null when no node matches.
	 */
	public TreePath findPath(DefaultMutableTreeNode root, Object target) {
		TreePath result = null;

		for (int i = 0; i < root.getChildCount(); ++i)
		{
			DefaultMutableTreeNode child = (DefaultMutableTreeNode)root.getChildAt(i);
			Object current = ((GUINode)child.getUserObject());

			if (target.equals(current)) {
				DefaultTreeModel model = (DefaultTreeModel)this.primaryTree.getModel();

				return new TreePath(model.getPathToRoot(child));
			}
			if (child.getChildCount() > 0)
				result = findPath(child, target);
			if (result != null)
			{
				return result;
			}
		}
		return null;
	}

	public void run() {
		// mvc is the number of frames between fps samples: 2 for the first sample, then a random
		// value from 22 to 31 each time.
		int mvc = 2;
		int count = 0;
		long lst = 0L;

		while (this.running)
		{
			// Once 400 ms pass without a change, the level rises by one per pass up to 5, so
			// forced refinement ends about five passes later.
			if (System.currentTimeMillis() - this.lastChangeTime > 400L) {
				this.renderLevel = Math3D.min(5, ++this.renderLevel);
			}

			// Renders only when something may have changed: scene state, queued input, the
			// selection, pending scene events, or node 5 field 9 equal to 2 while the level is
			// still at most 4.
			if ((this.scene.needsRendering()) || (this.eventState.hasPending()) || (this.selectionChanged) || (this.selectionPending) || ((this.scene.getNode(5).getInt(9) == 2) && (this.renderLevel <= 4)) || (this.scene.hasPendingEvents()))
			{
				try {
					// Applies a click recorded by renderFrame. The secondary tree is cleared and
					// the shape's node is selected in the primary tree, added to the selection
					// when Ctrl or Shift is held. selectionChanged then forces the next frame to
					// redraw fully.
					if (this.selectionPending)
					{
						this.secondaryTree.clearSelection();
						TreePath path = findPath((DefaultMutableTreeNode)((DefaultTreeModel)this.primaryTree.getModel()).getRoot(), this.pendingNode);
						this.primaryTree.scrollPathToVisible(path);
						if ((this.eventState.controlDown()) || (this.eventState.shiftDown()))
						{
							this.primaryTree.addSelectionPath(path);
						}
						else {
							this.primaryTree.setSelectionPath(path);
						}
						this.primaryTree.setLeadSelectionPath(path);
						this.selectionPending = false;
						this.selectionChanged = true;
						this.pendingNode = null;
					}

					renderFrame();
					repaint();
				}
				catch (Exception t) {
					t.printStackTrace();
				}
			}

			// recompute the frame rate after a randomized number of frames
			if ((count & 0x1F) == mvc)
			{
				// Example: 25 frames over 600 ms give 25 * 1000 / 600 ≈ 41.7 fps.
				this.fps = (mvc * 1000.0F / (System.currentTimeMillis() - lst));

				lst = System.currentTimeMillis();
				count = 0;
				mvc = 31 - (int)(Math.random() * 10.0D);
			}
			else
			{
				++count;
			}
			try
			{
				Thread.sleep(20L);
			}
			catch (Exception ignored)
			{
			}
		}

		// Clearing the reference lets start create a new thread; until then, start does nothing.
		this.renderThread = null;
	}

	public int memoryUsage()
	{
		if (this.imageEnabled) {
			return this.renderer.estimateMemory();
		}
		int w = this.width;
		int h = this.height;
		// Example: a 300 by 200 view gives 4*300*200 + 4*512*256 = 240000 + 524288 = 764288.
		return 4 * w * h + 4 * nextPowerOfTwo(w) * nextPowerOfTwo(h);
	}

	public void markDirty()
	{
		this.scene.getField(5).set();
	}

	/**
	 * Blends the logo into the frame near the bottom-left corner, with its last row on frame row
	 * height - 3. Only pixels with non-zero alpha are blended, at weight 128. Any indexing error,
	 * such as one from a logo larger than the frame, is caught and printed.
	 */
	private void blendLogo(int[] dst)
	{
		try {
			if (this.backdropPixels == null) {
				return;
			}
			int h = this.logoImage.getHeight(this);
			while (--h >= 0) {
				int spos = h * this.logoImage.getWidth(this);
				int dpos = (this.height - 2 - this.logoImage.getHeight(this) + h) * this.width;

				int w = this.logoImage.getWidth(this);
				while (--w >= 0) {
					int pix = this.backdropPixels[(w + spos)];
					if (pix >>> 24 > 0) {
						dst[(w + 2 + dpos)] = Math3D.blendColors(128, pix, dst[(w + dpos)]);
					}
				}
			}
		}
		catch (Exception t) {
			t.printStackTrace();
		}
	}

	/**
	 * Synchronized with setViewpoint and setZoom, so their scene changes land between frames.
	 * currentFrame switches only after the renderer output, logo, fps box and overlay are drawn
	 * and the source is notified, so paint never shows a half-drawn buffer.
	 */
	private synchronized void renderFrame() {
		this.drawing = true;
		int cfr = this.currentFrame ^ 0x1;

		this.frameBuffers[cfr]._fill(this.backgroundColor);

		this.eventState.update();
		this.scene.dispatchEvents();
		this.scene.newFrame(0.0D, this.eventState);

		if (this.backdrop != null) {
			this.frameBuffers[cfr]._getGraphics().drawWfImage(this.backdrop, 0.0D, 0.0D);
		}
		// A scene change or a new selection restarts refinement at level 0 and records the time
		// that run measures its 400 ms against.
		boolean fullRedraw = (this.scene.needsRendering()) | this.selectionChanged;
		if (fullRedraw) {
			this.renderLevel = 0;
			this.selectionChanged = false;
			this.lastChangeTime = System.currentTimeMillis();
		}

		// Node 5 field 9 overrides the level: 0 pins it at 0 and 1 jumps straight to 5. Levels 1
		// to 4 always redraw fully.
		if (this.scene.getNode(5).getInt(9) == 0) {
			this.renderLevel = 0;
		}

		if (this.scene.getNode(5).getInt(9) == 1) {
			this.renderLevel = 5;
		}

		if ((this.renderLevel >= 1) && (this.renderLevel <= 4)) {
			fullRedraw = true;
		}

		// The second argument asks for an incremental render only when no full redraw is needed.
		WfImage active = this.renderer.render(this.scene, !fullRedraw, this.renderLevel, new Rectangle(0, 0, this.width, this.height), this.eventState.x, this.eventState.y);

		WfGraphics g = this.frameBuffers[cfr]._getGraphics();
		g.drawWfImage(active, 0.0D, 0.0D);

		blendLogo(this.frameBuffers[cfr].getPixels());

		if (this.showFps) {
			// Truncates to two decimals: 41.666 becomes 4166 and then 41.66.
			String strg = Float.toString(new Float(this.fps * 100.0F).intValue() / 100.0F);
			Font tf = new Font(decode(""), 0, 12);
			FontMetrics fm = g.getFontMetrics(tf);
			Rectangle r = new Rectangle(5, 5, fm.stringWidth(strg) + 6, fm.getAscent() + fm.getDescent() + 2);

			g.setColor(Color.white);
			g.fillRect(r.x, r.y, r.width, r.height);
			g.setColor(Color.black);
			g.drawRect(r.x, r.y, r.width, r.height);
			g.setFont(tf);
			g.drawString(strg, 3 + r.x, fm.getAscent() + 1 + r.y);
		}
		drawTouchOverlay(this.frameBuffers[cfr], g);
		g._finish();
		this.frameSources[cfr].newPixels();
		this.scene.endOfFrame();

		// A press on a shape stores the shape and the press point. A release within 2 pixels on
		// both axes then marks a selection for run to apply, so a drag does not select.
		if ((this.scene.touchedShape != null) && (this.eventState.isPressed())) {
			this.pendingNode = ((GUINode)this.scene.touchedShape);
			this.dragOrigin.move(this.eventState.x, this.eventState.y);
		}
		// a release close to the press point counts as a click selecting the shape
		if ((this.pendingNode != null) && (this.eventState.isReleased()) && (Math.abs(this.eventState.x - this.dragOrigin.getX()) <= 2.0D) && (Math.abs(this.eventState.y - this.dragOrigin.getY()) <= 2.0D))
		{
			this.selectionPending = true;
		}

		this.currentFrame = cfr;

		this.drawing = false;
	}

	@Override
	public void paint(Graphics graphicsContext) {
		if (this.imageEnabled)
		{
			if ((graphicsContext != null) && (this.frameImages[this.currentFrame] != null))
				graphicsContext.drawImage(this.frameImages[this.currentFrame], 0, 0, null);
			else {
				graphicsContext.setColor(new Color(this.backgroundColor));
				graphicsContext.fillRect(0, 0, this.width, this.height);
			}
		}
		else
		{
			graphicsContext.setColor(new Color(this.backgroundColor));
			graphicsContext.fillRect(0, 0, this.width, this.height);
		}
	}

	@Override
	public void update(Graphics g)
	{
		paint(g);
	}

	/**
	 * In navigation mode 16 or mouse mode 22, a press traces a ray into touchVertex. While the ray
	 * hits, a line from scene.activeTouchPoint to touchVertex is drawn with end caps and a label
	 * of their world distance. In other modes the cursor changes over touched shapes and dragging
	 * is cleared.
	 */
	private void drawTouchOverlay(WfImage target, WfGraphics g)
	{
		if ((this.scene.navMode == 16) || (this.scene.mouseNavMode == 22))
		{
			setCursor(new Cursor(this.scene.getNode(5).getInt(28)));
			if ((this.eventState.isPressed()) || ((this.eventState.isMultiClick()) && (!this.dragging))) {
				this.dragging = this.renderer.traceRay(this.eventState.x - this.eventState.getDeltaX(), this.eventState.y - this.eventState.getDeltaY(), this.eventState.x, this.eventState.y, this.touchVertex);
			}

			if (this.dragging)
			{
				float radius = 0.0F;
				boolean ok = true;
				if (this.eventState.isMultiClick()) {
					// Screen coordinates are held scaled by 32768, so shifting right by 15 gives
					// pixels: 327680 >> 15 = 10.
					ok = this.renderer.traceRay(this.eventState.x, this.eventState.y, this.touchVertex.screenX >> 15, this.touchVertex.screenY >> 15, this.scene.activeTouchPoint);
				}
				int dx = this.touchVertex.screenX - this.scene.activeTouchPoint.screenX;
				int dy = this.touchVertex.screenY - this.scene.activeTouchPoint.screenY;
				float dwx = this.scene.activeTouchPoint.x - this.touchVertex.x;
				float dwy = this.scene.activeTouchPoint.y - this.touchVertex.y;
				float dwz = this.scene.activeTouchPoint.z - this.touchVertex.z;

				if (ok) {
					// Dividing by 32768 brings the world distance back from the same scale.
					radius = Math3D.vectorLength(dwx, dwy, dwz) * 3.0517578e-05F;
					Math3D.drawAlphaLine(this.scene.activeTouchPoint.screenX, this.scene.activeTouchPoint.screenY, this.touchVertex.screenX, this.touchVertex.screenY, this.scene.getNode(5).getInt(29), this.width, this.height, target.getPixels());
				}

				// end caps perpendicular to the measured line
				float invLength = 32768.0F * Math3D.inverseLength(dx, dy, 0.0F);
				// (ccx, ccy) points along dx, dy, and the caps run along (ccy, -ccx), which is at
				// right angles to it for any lengths, five times that vector to each side.
				int ccx = (int)(dx * invLength);
				int ccy = (int)(dy * invLength);
				Math3D.drawAlphaLine(this.scene.activeTouchPoint.screenX - 5 * ccy, this.scene.activeTouchPoint.screenY + 5 * ccx, this.scene.activeTouchPoint.screenX + 5 * ccy, this.scene.activeTouchPoint.screenY - 5 * ccx, this.scene.getNode(5).getInt(29), this.width, this.height, target.getPixels());

				Math3D.drawAlphaLine(this.touchVertex.screenX - 5 * ccy, this.touchVertex.screenY + 5 * ccx, this.touchVertex.screenX + 5 * ccy, this.touchVertex.screenY - 5 * ccx, this.scene.getNode(5).getInt(29), this.width, this.height, target.getPixels());

				WfGraphics qg = g;
				NumberFormat format = this.scene.format;
				// An explicit scene format is used first; otherwise string field 36 of node 5
				// selects a metric or an imperial formatter.
				if (format == null) {
					if (this.scene.getNode(5).getString(36).startsWith(decode(""))) {
						format = new MetricFormat(true);
					} else {
						format = new ImperialFormat();
					}
				}
				String wa = format.format(radius * this.scene.getNode(5).getFloat(37), null, null).toString();
				Font tf = new Font(this.scene.getNode(5).getString(33), this.scene.getNode(5).getInt(34), this.scene.getNode(5).getInt(35));

				FontMetrics fm = qg.getFontMetrics(tf);
				// Adding the two scaled endpoints and shifting by 16 halves and unscales in one
				// step, giving the midpoint in pixels. The box is then centred on it horizontally
				// and lifted above it by its height plus 2.
				Rectangle r = new Rectangle(this.scene.activeTouchPoint.screenX + this.touchVertex.screenX >> 16, this.scene.activeTouchPoint.screenY + this.touchVertex.screenY >> 16, fm.stringWidth(wa) + 6, fm.getAscent() + fm.getDescent() + 2);

				r.x -= r.width / 2;
				r.y -= r.height + 2;

				qg.setColor(new Color(this.scene.getNode(5).getInt(31)));
				qg.fillRect(r.x, r.y, r.width, r.height);
				qg.setFont(tf);
				qg.setColor(new Color(this.scene.getNode(5).getInt(30)));
				qg.drawString(wa, 3 + r.x, fm.getAscent() + 1 + r.y);
				qg.setColor(new Color(this.scene.getNode(5).getInt(32)));
				qg.drawRect(r.x, r.y, r.width - 1, r.height - 1);
			}
		}
		else {
			// Cursor type 12 is the hand cursor and 0 the default, so the hand shows only while
			// the pointer is over a touched shape.
			if (getCursor().getType() == 12) {
				if (this.scene.touchedShape == null) {
					setCursor(new Cursor(0));
				}
			}
			else if (this.scene.touchedShape != null) {
				setCursor(new Cursor(12));
			}

			this.dragging = false;
		}
	}

	@Override
	public Dimension getMinimumSize()
	{
		return new Dimension(this.width, this.height);
	}

	@Override
	public Dimension getMaximumSize()
	{
		return new Dimension(this.width, this.height);
	}

	@Override
	public Dimension getPreferredSize()
	{
		return new Dimension(this.width, this.height);
	}

	/**
	 * Does nothing while an earlier thread still holds renderThread, including one that stop has
	 * asked to end but that has not yet exited.
	 */
	public void start()
	{
		if (this.renderThread == null) {
			this.running = true;
			this.renderThread = new Thread(this, decode(""));

			this.renderThread.start();
		}
	}

	/**
	 * Only clears the flag; the thread finishes its current pass and sleep before it exits.
	 */
	public void stop()
	{
		this.running = false;
	}
	public synchronized void setViewpoint(GUINode camera) {
		this.scene.setViewpoint((X3DNode)camera);
	}

	public synchronized void setZoom(float zoom) {
		this.scene.getRootNode().getField(0).set(zoom);
	}

	public void enableImage() {
		this.imageEnabled = true;
		markDirty();
	}

	/**
	 * Returns the smallest power of two not below size: 300 gives 512, 8 gives 8, 0 gives 0, and
	 * negative sizes give 1.
	 */
	private static int nextPowerOfTwo(int size) {
		if (size == 0)
			return 0;
		int newSize = 1;

		while (newSize < size) {
			newSize <<= 1;
		}
		return newSize;
	}

	// XOR-decodes an encoded string literal
	private static String decode(String wobistan) {
		char[] oblast = wobistan.toCharArray();
		int laenge = oblast.length;
		for (int index = 0; index < laenge; index++)
			oblast[index] ^= (index % 5 == 0) ? 0x77 : (index % 5 == 1) ? 0x38 : (index % 5 == 2) ? 0x39 : (index % 5 == 3) ? 0x10 : 0x9;
		return new String(oblast);
	}
}
