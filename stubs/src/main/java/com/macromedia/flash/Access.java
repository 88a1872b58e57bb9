// Plain stand-in for the Flash renderer's helper com.macromedia.flash.Access, which no registry serves.
package com.macromedia.flash;

public class Access
{
	/** Sets the colour that the renderer leaves transparent. */
	public static void st(Flash flash, int rgb)
	{
		flash.transparentColor = rgb;
	}
}
