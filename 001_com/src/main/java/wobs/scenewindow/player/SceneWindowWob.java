/*
 * Player-side component that draws a sub-scene's image inside its own bounds, stretched or tiled,
 * optionally masked and rotated, and forwards pointer coordinates to that sub-scene. Reference
 * slot 1 holds the displayed sub-scene. Inports 0 and 2 fill the reference slots and inport 1 sets
 * the rotation, while readData loads the tile, anti-alias and angle settings.
 */
package wobs.scenewindow.player;

import com.galnotec.player.WfGraphics;
import com.galnotec.player.WfImage;
import com.galnotec.player.Wob;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Graphics;
import java.io.DataInputStream;

import wobs.number.player.NumberWob;
import wobs.scene.player.SceneWob;

public class SceneWindowWob extends Wob {

	private boolean tile;

	private boolean antiAlias;

	public void init() {
		// Mouse events are enabled, and a sub-scene already held in slot 1 is registered as an
		// interactive child.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
		final SceneWob subScene = (SceneWob) _getRef(1);
		if (subScene != null)
			this.addInteractiveSceneChild(subScene);
	}

	/**
	 * Maps a point in this window's coordinates to the sub-scene's stage coordinates, returning
	 * {-1,-1} when there is no sub-scene. When not tiled, the image is stretched, so coordinates
	 * scale by stage size over window size: with an 800x600 stage in a 400x300 window, (100,50)
	 * maps to (200,100). When tiled, points pass through unchanged.
	 */
	public double[] _translateToChild(double x, double y, Wob child) {
		double childX = x, childY = y;
		if (_getRef(1) == null)
			return new double[] { -1, -1 };
		if (!tile) {
			Dimension scaledDimension = ((SceneWob) _getRef(1)).getStageDimension();
			childX = childX * scaledDimension.width / this.getBounds().width;
			childY = childY * scaledDimension.height / this.getBounds().height;
		}
		return new double[] { childX, childY };
	}

	public void paint(Graphics graphics) {
		WfGraphics g = (WfGraphics) graphics;

		WfImage wfImage = _getImageRef(1);
		if (wfImage != null) {
			// Nothing is drawn until the image's pixels are ready.
			if (wfImage._pixelsInitiated()) {
				g.setAntiAliasing(antiAlias);
				// Image 0 is applied to image 1 through setAlphaFromBlueMask, but only once its
				// own pixels are ready.
				if (_getImageRef(0) != null && _getImageRef(0)._pixelsInitiated()) {
					wfImage.setAlphaFromBlueMask(_getImageRef(0));
				}
				if (tile) {
					g.drawTiledWfImage(wfImage, 0, 0, this.getBounds().width,
							this.getBounds().height, 100);
				} else {
					g.drawWfImage(wfImage, 0, 0, this.getBounds().width, this
							.getBounds().height);
				}
			} else
				return;
		}
	}

	public void processInportEvent(Wob source, int port) {
		super.processInportEvent(source, port);
		if (port == 0) {
			SceneWob subScene = (SceneWob) source;
			this._addRef(0, subScene);
			this.addChild(subScene);
			this.repaint();
		} else if (port == 1) {
			// Rotate
			NumberWob nv = (NumberWob) source;
			// Degrees from the number source become negated radians, e.g. 90 becomes -π/2. A
			// repaint is requested only when the angle actually changes.
			double value = -nv._value * Math.PI / 180;
			if (value != this._getTargetRectangle().getAngle()) {
				this.repaint();
				this._getTargetRectangle().setAngle(value);
			}
		} else if (port == 2) {
			// The sub-scene is renamed, stored in slot 1 and registered as an interactive child,
			// the same registration init performs.
			SceneWob subScene = (SceneWob) source;
			subScene.setName("");
			this._addRef(1, subScene);
			this.addInteractiveSceneChild(subScene);
			this.repaint();
		}
	}

	public void readData(DataInputStream dis) {
		try {
			tile = dis.readBoolean();
			antiAlias = dis.readBoolean();
			// Reads in the order SubSceneProperties.writeData writes: two booleans, then the float
			// angle in degrees, converted as on inport 1. Any error is ignored, and fields after
			// the failure stay unchanged.
			this._getTargetRectangle().setAngle(-dis.readFloat() * Math.PI / 180);
		} catch (Exception e) {
		}
	}

}
