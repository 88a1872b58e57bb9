// Stand-in for the wflet widget layer (wflet.ComponentProxy), which no registry serves.
// A Thinlet (net.sourceforge.thinlet) that has no AWT peer of its own: it lives inside a host
// (a player wob or an editor view) and hands its repaints on to the host.
package wflet;

import java.awt.Component;
import java.awt.event.ComponentEvent;

import thinlet.Thinlet;

public class ComponentProxy extends Thinlet
{
	protected ComponentInterface componentInterface;

	protected Component host;

	public void setComponentInterface(ComponentInterface ci, Component host)
	{
		this.componentInterface = ci;
		this.host = host;
	}

	public void setBounds(int x, int y, int width, int height)
	{
		super.setBounds(x, y, width, height);
		// no peer posts the resize, so the widgets are laid out here
		processEvent(new ComponentEvent(this, ComponentEvent.COMPONENT_RESIZED));
	}

	public void repaint(long tm, int x, int y, int width, int height)
	{
		if (componentInterface != null)
		{
			componentInterface.repaint();
		}
	}
}
