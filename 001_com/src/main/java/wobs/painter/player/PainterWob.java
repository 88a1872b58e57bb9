/*
 * Player-side painter: init allocates a canvas the size of the component, plus an undo copy when
 * undo is on, and a Graphics onto it chosen by the runtime flag. Presses and drags draw the
 * segment from the last point to the current one, and paint blits the canvas. Inports set brush
 * size and color, clear the canvas or restore the snapshot taken at the last press. readData has
 * to run before init for undoEnabled to decide whether the undo canvas is allocated.
 */
package wobs.painter.player;

import com.galnotec.player.PlayerTools;
import com.galnotec.player.WfGraphics;
import com.galnotec.player.WfImage;
import com.galnotec.player.Wob;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.DataInputStream;
import java.io.PrintStream;

import wobs.color.player.ColorWob;
import wobs.number.player.NumberWob;

public class PainterWob extends Wob
{
	private int canvasWidth;
	private int canvasHeight;
	private WfImage canvas;
	private WfImage undoCanvas;
	private Graphics canvasGraphics;
	private Color penColor = Color.red;
	/**
	 * Null means no stroke in progress; the next drawn event then starts from its own point.
	 */
	private Point lastPoint = null;
	private boolean undoEnabled;
	/**
	 * Set when a snapshot is saved and cleared when it is restored, so one snapshot can be
	 * restored once.
	 */
	private boolean hasUndoImage = false;
	private boolean mouseDown = false;
	private double brushSize = 1;
	private int[] polygonX = new int[4], polygonY = new int[4];
	/**
	 * Set by setBrushSize; the Java 2 path applies the stroke width only while it is true.
	 */
	private boolean strokeDirty = true;
	private boolean isJava11;
	/**
	 * Marks a canvas change since the last paint, so paint calls _finish once on the Java 1.1
	 * path.
	 */
	private boolean pendingFinish = false;
	
	

	public void init()
	{
		isJava11 = PlayerTools._isJava11;

		enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
		canvasWidth = getBounds().width;
		canvasHeight = getBounds().height;

		canvas = new WfImage(canvasWidth, canvasHeight, getCore(), 0);
		if (undoEnabled)
			undoCanvas = new WfImage(canvasWidth, canvasHeight, getCore(), 0);

		if (isJava11)
			canvasGraphics = canvas._getGraphics();
		else
			canvasGraphics = PainterWob$Java2Code.createGraphics(canvas);

	}

	public int getMemoryUsage()
	{
		int mem=0;
		if (canvas != null)
			mem += canvas.getMemoryUsage();
		if (undoCanvas != null)
			mem += undoCanvas.getMemoryUsage();
		return mem;
	}

	public void printMemoryUsageInfo(PrintStream out)
	{
		// Divides by 1048576 (2^20), so 4194304 becomes 4; prints an empty value when pixels are
		// not initiated.
		out.println(decodeText("") + (canvas != null && canvas._pixelsInitiated() ? "" + PlayerTools.cutDecimals(canvas.getMemoryUsage() / 1048576.0, 3) : "")
				+ decodeText(""));
		out.println(decodeText("") + (undoCanvas != null && undoCanvas._pixelsInitiated() ? "" + PlayerTools.cutDecimals(undoCanvas.getMemoryUsage() / 1048576.0, 3) : "")
				+ decodeText(""));
	}

	private void saveUndoImage()
	{
		if (undoEnabled)
		{
			undoCanvas._copyRectFromCompatibleImage(canvas, new Rectangle(0, 0, canvas.getWidth(), canvas.getHeight()));
			hasUndoImage = true;
		}
	}

	private void restoreUndoImage()
	{
		if (hasUndoImage)
		{
			canvas._copyRectFromCompatibleImage(undoCanvas, new Rectangle(0, 0, canvas.getWidth(), canvas.getHeight()));
			hasUndoImage = false;
			repaint();
		}
	}

	private void clearCanvas()
	{
		int[] pix = canvas.getPixels();
		for (int i = 0; i < pix.length; i++)
		{
			pix[i] = 0;
		}
		repaint();
	}

	private void setBrushSize(float val)
	{
		this.brushSize = val;
		strokeDirty = true;
	}

	public void processMouseMotionEvent(MouseEvent e)
	{
		processMouseEvent(e);
	}

	// Draw mouse trace
	public void processMouseEvent(MouseEvent e)
	{

		if (e.getID() == MouseEvent.MOUSE_PRESSED)
		{
			mouseDown = true;
		} else if (e.getID() == MouseEvent.MOUSE_RELEASED)
		{
			mouseDown = false;
		}

		int xPix = e.getX();
		int yPix = e.getY();
		if (e.getID() == MouseEvent.MOUSE_PRESSED && undoEnabled)
		{
			saveUndoImage();
		}

		// && binds tighter than ||, so an exit draws only while the button is down and then leaves
		// lastPoint at the exit point; an exit with the button up falls to the branch below and
		// ends the stroke.
		if (e.getID() == MouseEvent.MOUSE_DRAGGED || e.getID() == MouseEvent.MOUSE_PRESSED || e.getID() == MouseEvent.MOUSE_EXITED && mouseDown)
		{
			canvasGraphics.setColor(penColor);
			if (!isJava11)
				if (strokeDirty)
				{
					//Be carefull, can be CPU expensive if repetead too much
					PainterWob$Java2Code.setStroke((int) brushSize, canvasGraphics);
				}
			Point lastPointTemp, thispoint = new Point(xPix, yPix);
			lastPointTemp = lastPoint == null ? thispoint : new Point(lastPoint.x, lastPoint.y);
			if (isJava11)
			{
				// for brush size > 1 a polygon as wide as the brush size is drawn perpendicular to the trace direction.
				// for brush size >= 3 a circle with the diameter of the brush size is added at the previous point
				double dx = (thispoint.x - lastPointTemp.x);
				double dy = -(thispoint.y - lastPointTemp.y);
				double d = Math.sqrt(dx * dx + dy * dy);
				double dxn = dx / d;
				double dyn = dy / d;
				// Create polygon
				polygonX[0] = (int) (lastPointTemp.x - dyn * brushSize / 2);
				polygonY[0] = (int) (lastPointTemp.y - dxn * brushSize / 2);

				polygonX[1] = (int) (lastPointTemp.x + dyn * brushSize / 2);
				polygonY[1] = (int) (lastPointTemp.y + dxn * brushSize / 2);

				polygonX[2] = (int) (thispoint.x + dyn * brushSize / 2);
				polygonY[2] = (int) (thispoint.y + dxn * brushSize / 2);

				polygonX[3] = (int) (thispoint.x - dyn * brushSize / 2);
				polygonY[3] = (int) (thispoint.y - dxn * brushSize / 2);

				// Sizes between 1 and 3, such as 2.5, get the polygon only; from 3 up a disc at
				// the previous point also rounds the joint.
				if (brushSize == 1)
					canvasGraphics.drawLine(lastPointTemp.x, lastPointTemp.y, thispoint.x, thispoint.y);
				else
					canvasGraphics.fillPolygon(polygonX, polygonY, 4);
				if (brushSize >= 3)
				{
					canvasGraphics.fillOval((int) (lastPointTemp.x - brushSize / 2), (int) (lastPointTemp.y - brushSize / 2), (int) brushSize, (int) brushSize);
				}
			} else
			{
				canvasGraphics.drawLine(lastPointTemp.x, lastPointTemp.y, thispoint.x, thispoint.y);
			}
			pendingFinish = true;
			lastPoint = new Point(xPix, yPix);
			repaint();
		} else if (e.getID() == MouseEvent.MOUSE_RELEASED || e.getID() == MouseEvent.MOUSE_EXITED)
		{
			lastPoint = null;
		}

	}

	public void paint(Graphics g)
	{
		WfGraphics wfg;
		
		wfg=(WfGraphics)g;
		if (isJava11)
			if (pendingFinish)
			{
				((WfGraphics) g)._finish();
				pendingFinish = false;
			}
		
		wfg.drawWfImage(canvas, 0.0 ,0.0 );
	}

	public void processInportEvent(Wob node, int inportNumber)
	{
		super.processInportEvent(node, inportNumber);

		switch (inportNumber)
		{
			case 1 : //Brush size
				// Clamped to 1..1000, the same range as the property editor: 0 becomes 1, 2000
				// becomes 1000.
				setBrushSize((float) Math.max(Math.min(((NumberWob) node)._value, 1000), 1));
				break;
			case 2 : //Pen color
				penColor = new Color(((ColorWob) node)._color);
				break;
			case 3 : //Clear Canvas
				// Zeros every pixel without taking an undo snapshot, so a later undo restores the
				// state from the last press.
				clearCanvas();
				break;
			case 4 : //Undo Canvas
				restoreUndoImage();
				break;
		}
	}
	
	

    /**
     * Reads in the order PainterProperties.writeData writes; the size bypasses the 1..1000 clamp
     * but still marks the stroke dirty.
     */
    public void readData(DataInputStream in) {
        try {
            penColor = new Color(in.readInt());
            setBrushSize(in.readFloat());
            undoEnabled = in.readBoolean();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	private static String decodeText(String s) {
		char[] ca=s.toCharArray();
		for(int i=0;i<ca.length;i++) {
			ca[i]^=((((i%5)==0)?(3):(((i%5)==1)?(33):(((i%5)==2)?(34):(((i%5)==3)?(76):(124))))));
		}
		s=new String(ca);
	return s;
		}
}
