/*
 * A layered Swing canvas that draws a model's display area as a white rectangle on gray, with an
 * optional dot grid, and stacks TargetAreaView children on top by layer. getPreferredSize grows
 * the canvas evenly around the display, which keeps the display centered so getOrigo can map scene
 * coordinates to panel coordinates. paint draws the background and grid, then the children, then
 * any rubber-band rectangle. Rubber-band selection requires saveSelectionState before
 * updateSelectionByRect, because the second method reads the arrays the first one fills. The zoom
 * window and both scroll cursors are static and shared by every canvas.
 */
package com.galnotec.gui;

import com.galnotec.gui.misc.UnionLayout;
import com.galnotec.project.OperatorAreaModel;
import com.galnotec.project.TargetAreaView;
import com.galnotec.project.WobModel;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

public class CanvasPanel extends JLayeredPane
{
	LayoutPane layoutPane;
	private Dimension lockedSize = null; // If set, the preferred size is not calculated dynamically
	Point origin;
	/**
	 * When non-null, this rectangle is outlined by paint and tested against child bounds in
	 * updateSelectionByRect; null means no rubber band is active.
	 */
	Rectangle selectionRect;
	/**
	 * Holds one flag per entry of dragComponents at the same index; entries for components that
	 * are not TargetAreaView stay false.
	 */
	private boolean[] selectionSnapshot;
	private Component[] dragComponents;
	
	static
	{
		// Picks a pair of cursor images (normal and clicked) by platform and by whether the
		// toolkit supports 32x32 cursors; both cursors use the top-left pixel as hotspot.
		Dimension cursorSize = Toolkit.getDefaultToolkit().getBestCursorSize(32, 32);
		String cursorUrl = null, cursorUrlClicked = null;
		if ((cursorSize.width < 32) || (WFConstants.isMac()))
		{
			cursorUrl = xorDecode("");
			cursorUrlClicked = xorDecode("");
		}
		else
		{
			cursorUrl = xorDecode("");
			cursorUrlClicked = xorDecode("");
		}
		
		Image cursorImg = WFUtils.getImageIcon(cursorUrl).getImage();
		mouseScrollCursor = Toolkit.getDefaultToolkit().createCustomCursor(cursorImg, new Point(0, 0), xorDecode(""));
		cursorImg = WFUtils.getImageIcon(cursorUrlClicked).getImage();
		mouseScrollGrabCursor = Toolkit.getDefaultToolkit().createCustomCursor(cursorImg, new Point(0, 0), xorDecode(""));
	}
	
	/**
	 * Only the normal scroll cursor is set here; the flag is what isMouseScroll reports.
	 */
	public void activateMouseScroll(boolean activated)
	{
		if (activated)
		{
			setCursor(mouseScrollCursor);
			this.mouseScrollActive = true;
		}
		else
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			this.mouseScrollActive = false;
		}
	}
	
	public boolean isMouseScroll()
	{
		return this.mouseScrollActive;
	}

	private static ZoomWindow zoomWindow = null;
	
	/**
	 * Feeds mouse activity to the zoom window if one exists; the point is converted into canvas
	 * coordinates because the event source may be a child view.
	 */
	public void newMouseEvent(MouseEvent mouseEvent)
	{
		if (zoomWindow != null)
		{
			Point zoomPoint = SwingUtilities.convertPoint((Component)mouseEvent.getSource(), mouseEvent.getPoint(), this);
			if (mouseEvent.getID() == MouseEvent.MOUSE_ENTERED)
			{
				if (!zoomWindow.isVisible())
					zoomWindow.setVisible(true);
			}
			else if (mouseEvent.getID() == MouseEvent.MOUSE_EXITED)
			{
				zoomWindow.setVisible(false);
			}
			else if ((mouseEvent.getID() == MouseEvent.MOUSE_MOVED) || (mouseEvent.getID() == MouseEvent.MOUSE_DRAGGED))
			{
				Point newLoc = new Point(zoomPoint);
				SwingUtilities.convertPointToScreen(newLoc, this);
				// Places the window 20 px right of the pointer with its bottom edge at pointer
				// height; pointer at screen (300,400) with a 150 px tall window gives (320,250).
				newLoc.x += 20;
				newLoc.y -= zoomWindow.getSize().height;
				zoomWindow.setLocation(newLoc);
				zoomWindow.updateScreenshot(this, zoomPoint);
				if (!zoomWindow.isVisible())
					zoomWindow.setVisible(true);
				
			}
		}
	}
	
	public static void hideZoomWindow()
	{
		if (zoomWindow != null)
			zoomWindow.setVisible(false);
	}

	public void updateZoomWindowImage()
	{
		if (zoomWindow != null)
			zoomWindow.updateScreenshot(this, null);
	}

	/**
	 * Creates the shared window on the first call and disposes it on the next, so every canvas
	 * loses its magnifier at once.
	 */
	public static void toggleZoomWindow()
	{
		if (zoomWindow == null)
		{
			zoomWindow = new ZoomWindow();
		}
		else
		{
			zoomWindow.dispose();
			zoomWindow = null;
		}
	}
	
	/**
	 * Snapshots the current preferred size; until unlocked, getPreferredSize returns that
	 * snapshot, so moving areas does not resize the canvas.
	 */
	public void lockSize(boolean on)
	{
		if (on)
		{
			lockedSize = getPreferredSize();
			
		}
		else
		{
			lockedSize = null;
		}
	}

	static Cursor mouseScrollCursor;
	static Cursor mouseScrollGrabCursor;
	boolean mouseScrollActive = false;


	/**
	 * Follows the model's getChildrenLayerOrder and, for each model, scans every child for a
	 * TargetAreaView whose model is that exact object; models with no view are skipped.
	 */
	public Vector getOperatorAreaViewsInOrder()
	{
		Component[] comps = getComponents();
		Vector childrenOrder = getWobModel().getChildrenLayerOrder();
		Vector opAreaViewsInOrder = new Vector();
		Enumeration elements = childrenOrder.elements();
		while (elements.hasMoreElements())
		{
			OperatorAreaModel opAreaModel = (OperatorAreaModel)elements.nextElement();
			for (int i = 0; i < comps.length; i++)
			{
				if (!(comps[i] instanceof TargetAreaView)) continue;
				TargetAreaView opAreaView = (TargetAreaView)comps[i];
				if (opAreaView._getModel() == opAreaModel)
					opAreaViewsInOrder.add(opAreaView);
			}
		}
		return opAreaViewsInOrder;
	}

	/**
	 * Origo is the point in panel coordinates at which scene (0,0) is located.
	 */
	public Point getOrigo()
	{
		// Centers the display in the panel, e.g. panel 1000x800 and display 640x480 give
		// (180,160); integer division drops half pixels.
		return new Point(
			(getSize().width - getDisplaySize().width)/2,
			(getSize().height - getDisplaySize().height)/2
		);
	}

	private Dimension getDisplaySize()
	{
		return getWobModel().getDisplayDimension();
	}
	
	public LayoutPane getLayoutPane() { return layoutPane; }

	/**
	 * Selected views go to layer 5000 so they draw above unselected ones, which return to their
	 * model's layer.
	 */
	public void updateLayers()
	{
		Component[] comps = getComponents();

		// Remember the currently focused component
		Component activeComponent = null;
		for (int i = 0; i < comps.length; i++)
		{
			if (comps[i].hasFocus())
				activeComponent = comps[i];
		}

		for (int i = 0; i < comps.length; i++)
		{
			if (!(comps[i] instanceof TargetAreaView)) continue;
			TargetAreaView opAreaView = (TargetAreaView)comps[i];
			if (opAreaView._isSelected())
				setLayer(opAreaView, 5000);
			else
				setLayer(opAreaView, opAreaView._getModel().getLayer());
		}
		repaint();

		// Hands focus back to the child that held it before re-layering.
		if (activeComponent != null)
			activeComponent.requestFocus();
	}
	
	public boolean isFocusable()
	{
		return true;
	}
	
	public void updateOperatorAreaBounds()
	{
		Component[] comps = getComponents();
		for (int i = 0; i < comps.length; i++)
		{
			if (!(comps[i] instanceof TargetAreaView)) continue;
			TargetAreaView opAreaView = (TargetAreaView)comps[i];
			opAreaView._updateBounds();
		}
	}
	
	/**
	 * Takes the union of the display rectangle and every area's rectangle, then doubles the larger
	 * half-extent around the display center. Example: display width 640 and an area at x=-100:
	 * origoX=-100, endX=640, preferredX=2*max(320+100, 640-320)=840, and getOrigo then gives
	 * x=100, so scene x=-100 lands at panel x=0.
	 */
	public Dimension getPreferredSize()
	{
		if (lockedSize != null)
			return lockedSize;
		int origoX = 0;
		int endX = getWobModel().getDisplayDimension().width;
		int origoY = 0;
		int endY = getWobModel().getDisplayDimension().height;
		for (Component comp : getComponents())
		{
			if (!(comp instanceof TargetAreaView)) continue;
			TargetAreaView opAreaView = (TargetAreaView)comp;
			Rectangle opArea = opAreaView._getModel().getOperatorArea();
			origoX = Math.min(origoX, opArea.x);
			endX = Math.max(endX, opArea.x + opArea.width);
			origoY = Math.min(origoY, opArea.y);
			endY = Math.max(endY, opArea.y + opArea.height);
		}
		int preferredY = 2 * (Math.max(getWobModel().getDisplayDimension().height/2 - origoY, endY - getWobModel().getDisplayDimension().height/2));
		int preferredX = 2 * Math.max(getWobModel().getDisplayDimension().width/2 - origoX, endX - getWobModel().getDisplayDimension().width/2);

		return new Dimension(preferredX, preferredY);
	}
	
	final WobModel getWobModel()
	{
		return layoutPane.getWobContentsPane().getWobModel();
	}
	
	/**
	 * Captures the component array and each view's selection flag at the start of a rubber-band
	 * drag, so every later update can recompute from the same baseline.
	 */
	final void saveSelectionState()
	{
		dragComponents = getComponents();
		selectionSnapshot = new boolean[dragComponents.length];
		
		for (int i = 0; i < selectionSnapshot.length; i++)
		{
			Component component = dragComponents[i];
			if (!(component instanceof TargetAreaView)) continue;
			TargetAreaView opAreaView = (TargetAreaView)component;
			selectionSnapshot[i] = opAreaView._getWobModel().isSelected();
		}
	}
	
	/**
	 * Recomputes every view from the snapshot on each call, so shrinking the rectangle restores
	 * views it no longer touches. Views hidden on stage count as outside. With Shift, touched
	 * views become selected; without it, touched views take the opposite of their saved state.
	 */
	void updateSelectionByRect(MouseEvent mouseEvent)
	{
		for (int i = 0; i < dragComponents.length; i++)
		{
			Component component = dragComponents[i];
			if (!(component instanceof TargetAreaView)) continue;
			TargetAreaView opAreaView = (TargetAreaView)component;
			if (selectionRect.intersects(opAreaView.getBounds()) && opAreaView._getModel().isVisibleOnStage())
			{
				// Next state reflects selectionRect toggled state
				if (mouseEvent.isShiftDown()) // Keep selected states + add intersected
					opAreaView._getWobModel().setSelected(true);
				else // Invert selected state
					opAreaView._getWobModel().setSelected(!selectionSnapshot[i]);
			}
			else
			{
				// Next state reflects saved state
				opAreaView._getWobModel().setSelected(selectionSnapshot[i]);
			}
		}
	}
	
	/**
	 * Renders the region given by bounds, in scene coordinates, to an off-screen image: background
	 * and grid first, then each view in layer order, leaving out the view of
	 * topMostOperatorAreaModel.
	 */
	public Image getScreenShot(OperatorAreaModel topMostOperatorAreaModel, Rectangle bounds)
	{
		Image screenshotImage = createImage(bounds.width, bounds.height);
		Graphics graphics = screenshotImage.getGraphics();
		paintBackgroundAndGrid(graphics, bounds);
		Vector opAreaViewsInOrder = getOperatorAreaViewsInOrder();
		Point colRowIndex = new Point(-bounds.x, -bounds.y);
		Enumeration elements = opAreaViewsInOrder.elements();
		while (elements.hasMoreElements())
		{
			Component view = (Component)elements.nextElement();
			if (!(view instanceof TargetAreaView)) continue;
			TargetAreaView opAreaView = (TargetAreaView)view;
			if (opAreaView._getModel() == topMostOperatorAreaModel) continue;
			Rectangle opArea = opAreaView._getModel().getOperatorArea();
			// Shifts scene coordinates into image coordinates; with bounds.x=50 an area at x=80 is
			// drawn at x=30.
			Graphics compGraphics = graphics.create(colRowIndex.x + opArea.x, colRowIndex.y + opArea.y, opArea.width, opArea.height);
			opAreaView.paint(compGraphics);
		}
		return screenshotImage;
	}
	
	/**
	 * clipBounds is the region to draw, in scene coordinates; the white display rectangle is drawn
	 * at -clipBounds.x, -clipBounds.y.
	 */
	private void paintBackgroundAndGrid(Graphics g, Rectangle clipBounds)
	{
		// View bounds are refreshed on every background paint, before the views themselves are
		// painted.
		updateOperatorAreaBounds();
		
		Point colRowIndex = new Point(-clipBounds.x, -clipBounds.y);
		int gridSize = getWobModel().getDisplayGridSize();
		
		g.setColor(Color.gray);
		g.fillRect(0, 0, clipBounds.width, clipBounds.height);
		
		g.setColor(Color.white);
		g.fillRect(colRowIndex.x, colRowIndex.y, getDisplaySize().width, getDisplaySize().height);			
		
		// An image's fresh Graphics can have no clip, so the whole target area is used instead.
		Rectangle tmp = g.getClipBounds();
		if (tmp == null)
			tmp = new Rectangle(0, 0, clipBounds.width, clipBounds.height);
		
		if (getWobModel().isShowDisplayGrid())
		{
			g.setColor(Color.darkGray);
			// Aligns the first dot with the grid phase set by the origin; gridSize 10, tmp.x 23
			// and colRowIndex.x 4 give 23-3+4=24. gridSize must be positive, since it is both a
			// divisor and the loop step.
			int firstX = tmp.x - tmp.x % gridSize + (colRowIndex.x % gridSize);
			int firstY = tmp.y - tmp.y % gridSize + (colRowIndex.y % gridSize);		
			int lastX = tmp.x + tmp.width;
			int lastY = tmp.y + tmp.height;
			for (int x = firstX; x < lastX; x += gridSize)
			{
				for (int y = firstY; y < lastY; y += gridSize)
				{
					g.drawLine(x, y, x, y);
				}
			}
		}		
	}
	
	public synchronized void paint(Graphics g)
	{
		// Passing -origo as the region start puts scene (0,0) at origo; the background goes under
		// the children and the selection outline over them.
		paintBackgroundAndGrid(g, new Rectangle(-getOrigo().x, -getOrigo().y, getSize().width, getSize().height));
		super.paint(g);
		
		if (selectionRect != null)
		{
			g.setColor(Color.darkGray);
			g.drawRect(selectionRect.x, selectionRect.y, selectionRect.width, selectionRect.height);				
		}

	}
	
	/**
	 * One CanvasMouseListener handles both clicks and motion for this canvas; the canvas is
	 * non-opaque because paint fills its own background.
	 */
	public CanvasPanel(LayoutPane layoutPane)
	{
		this.layoutPane = layoutPane;
		setLayout(new UnionLayout());
		setOpaque(false);
		CanvasMouseListener canvasMouseListener = new CanvasMouseListener(this);
		addMouseListener(canvasMouseListener);
		addMouseMotionListener(canvasMouseListener);
	}

	/**
	 * Only the models of selected views are moved; view bounds are not updated here.
	 */
	public void translateSelectedOperatorAreas(int xDelta, int yDelta)
	{
		Component[] comps = getComponents();
		for (int i = 0; i < comps.length; i++)
		{
			Component comp = comps[i];
			if (!(comp instanceof TargetAreaView)) continue;
			TargetAreaView view = (TargetAreaView)comp;
			if (view._isSelected())
				view._getModel().translate(xDelta, yDelta);
		}
	}

	// Obfuscation
	private static String xorDecode(String in)
	{
		// XORs each character with one of five keys chosen by index mod 5 (index 7 uses key 108);
		// since XOR undoes itself, the same routine turns text into its coded form and back.
		char[] ca = in.toCharArray();
		int len = ca.length;
		for (int i = 0; i < len; i++)
		{
			int k;
			switch (i%5)
			{
				case 0: k = 76; break;
				case 1: k = 28; break;
				case 2: k = 108; break;
				case 3: k = 74; break;
				default: k = 30;
			}
			ca[i] ^= k;
		}
		return new String(ca);
	}
}
