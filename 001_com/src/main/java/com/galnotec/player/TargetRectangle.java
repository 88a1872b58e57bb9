package com.galnotec.player;

import java.awt.Rectangle;
import java.util.Vector;

/**
 * The area a wob draws to within its scene: position, size and rotation angle (radians, around the centre).
 * Keeps the drawing commands of the last frame and a buffer image for the Java 1.1 drawing path.
 */
public class TargetRectangle {
	private double x, y, width, height;
	private double angle;
	private WfImage bufferImage;
	protected Vector lastCommands;

	public TargetRectangle() {
	}

	public void setBounds(double x, double y, double width, double height) {
		this.x = x; this.y = y; this.width = width; this.height = height;
	}

	/** Returns the bounds rounded to whole pixels. */
	public Rectangle getIntBounds() {
		return new Rectangle((int) Math.floor(x), (int) Math.floor(y), (int) Math.ceil(width), (int) Math.ceil(height));
	}

	public double getX() { return x; }
	public double getY() { return y; }
	public double getWidth() { return width; }
	public double getHeight() { return height; }
	public double getAngle() { return angle; }
	public void setAngle(double angle) { this.angle = angle; }

	/** Returns the buffer image of the size of this area, created anew when the size changed. */
	public WfImage getBufferImage(Core core) {
		Rectangle r = getIntBounds();
		if (bufferImage == null || bufferImage.getWidth() != r.width || bufferImage.getHeight() != r.height) {
			bufferImage = new WfImage(Math.max(1, r.width), Math.max(1, r.height), core, WfImage.TYPE_INT_ARGB);
			lastCommands = null;
		}
		return bufferImage;
	}
}
