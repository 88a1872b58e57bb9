// Stand-in for the wflet widget layer (wflet.WfLet), which no registry serves.
// The widget toolkit itself is Thinlet (net.sourceforge.thinlet:thinlet); this class adds the
// members the wobs and editor views call that Thinlet lacks: a host that receives the events,
// painting into any Graphics (also one without a clip) with an optional transparent background,
// widget bounds and the combo box state.
package wflet;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class WfLet extends ComponentProxy
{
	private static final long EVENT_MASK = AWTEvent.COMPONENT_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK
			| AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK
			| AWTEvent.MOUSE_WHEEL_EVENT_MASK;

	private Color bgTransparencyColor;

	private boolean requestFocusDisabled;

	/** Lets the host deliver the events the widgets need. */
	public void initThinlet()
	{
		if (componentInterface != null)
		{
			componentInterface.publicEnableEvents(EVENT_MASK);
		}
	}

	/** The widgets no longer ask the host for the keyboard focus. */
	public void disableRequestFocus()
	{
		requestFocusDisabled = true;
	}

	public void requestFocus()
	{
		if (!requestFocusDisabled && host != null)
		{
			host.requestFocus();
		}
	}

	/** The background of the top panels is painted in this colour and left transparent. */
	public void setBgTransparencyColor(Color color)
	{
		bgTransparencyColor = color;
	}

	public void add(Object component)
	{
		super.add(component);
		if (bgTransparencyColor != null && "panel".equals(getClass(component)))
		{
			setColor(component, "background", bgTransparencyColor);
		}
	}

	public boolean isComboBoxOpen(Object combobox)
	{
		return get(combobox, ":combolist") != null;
	}

	/** The bounds of a widget relative to this WfLet. */
	public Rectangle getBounds(Object component)
	{
		Rectangle bounds = (Rectangle) get(component, "bounds");
		if (bounds == null)
		{
			return null;
		}
		bounds = new Rectangle(bounds);
		for (Object parent = getParent(component); parent != null; parent = getParent(parent))
		{
			Rectangle pb = (Rectangle) get(parent, "bounds");
			if (pb != null)
			{
				bounds.translate(pb.x, pb.y);
			}
		}
		return bounds;
	}

	public void processEvent(AWTEvent e)
	{
		super.processEvent(e);
	}

	public void paint(Graphics g)
	{
		if (g.getClipBounds() != null && bgTransparencyColor == null)
		{
			super.paint(g);
			return;
		}
		int width = getWidth();
		int height = getHeight();
		if (width <= 0 || height <= 0)
		{
			return;
		}
		BufferedImage buffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D bg = buffer.createGraphics();
		bg.setClip(0, 0, width, height);
		super.paint(bg);
		bg.dispose();
		if (bgTransparencyColor != null)
		{
			int key = bgTransparencyColor.getRGB() & 0xffffff;
			for (int y = 0; y < height; y++)
			{
				for (int x = 0; x < width; x++)
				{
					if ((buffer.getRGB(x, y) & 0xffffff) == key)
					{
						buffer.setRGB(x, y, 0);
					}
				}
			}
		}
		g.drawImage(buffer, 0, 0, null);
	}

	// a Thinlet widget is a chain of {key, value, next} entries
	private static Object get(Object component, String key)
	{
		for (Object[] entry = (Object[]) component; entry != null; entry = (Object[]) entry[2])
		{
			if (key.equals(entry[0]))
			{
				return entry[1];
			}
		}
		return null;
	}
}
