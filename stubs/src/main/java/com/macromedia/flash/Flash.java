// Plain stand-in for the Flash renderer's applet class (com.macromedia.flash.Flash), which no registry serves.
// It renders nothing; it only lets the Flash wob run.
package com.macromedia.flash;

import java.applet.Applet;

public class Flash extends Applet
{
	int transparentColor = -1;

	public Flash()
	{
	}
}
