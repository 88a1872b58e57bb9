// Stand-in for the wflet widget layer (wflet.ComponentInterface), which no registry serves.
// The host of a WfLet: a player wob or an editor view that hands its events on to the WfLet.
package wflet;

public interface ComponentInterface
{
	/** Turns on the delivery of the given AWT event types to the host. */
	public void publicEnableEvents(long eventMask);

	/** Renders the host again. */
	public void repaint();
}
