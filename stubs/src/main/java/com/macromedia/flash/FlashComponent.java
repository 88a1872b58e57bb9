// Plain stand-in for the Flash renderer's output component (com.macromedia.flash.FlashComponent),
// which no registry serves. The renderer would deliver its frames to the given ImageConsumer; the
// stand-in renders none.
package com.macromedia.flash;

import java.awt.Component;
import java.awt.image.ImageConsumer;

public class FlashComponent extends Component
{
	private ImageConsumer consumer;

	public FlashComponent(ImageConsumer consumer)
	{
		this.consumer = consumer;
	}
}
