/*
 * Paints a colour-scaled copy of the visible scene area: each pixel's red, green and blue are
 * multiplied by per-channel levels in 0 to 255, where 255 leaves a channel unchanged. Levels come
 * from stored data or from number inports 1 to 3 as percentages; inport 0 sets a reference scene
 * whose stage image, when ready, supplies an alpha mask.
 */
package wobs.rgbfilter.player;

import com.galnotec.player.WfGraphics;
import com.galnotec.player.WfImage;
import com.galnotec.player.Wob;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.DataInputStream;

import wobs.number.player.NumberWob;
import wobs.scene.player.SceneWob;

public class RgbFilterWob extends Wob {

	int levels[] = new int[3];

	public void init() {
	}

	public void paint(Graphics g) {

		WfGraphics gr = (WfGraphics) g;

		if (levels[0] == 255 && levels[1] == 255 && levels[2] == 255)
			return; // no effect

		Rectangle act = _getVisibleTargetAreaInRealScene();
		if (act.isEmpty())
			return;

		int a = levels[0];
		int b = levels[1];
		int c = levels[2];

		if (a == 255 && b == 255 && c == 255)
			return; // no effect

		if (a < 0)
			a = 0;
		else if (a > 255)
			a = 255;

		if (b < 0)
			b = 0;
		else if (b > 255)
			b = 255;

		if (c < 0)
			c = 0;
		else if (c > 255)
			c = 255;

		WfImage img = gr._getImage()._getCompatibleTmpImage();

		int[] buf = img.getPixels();
		int[] pixGr = gr._getImage().getPixels();
		for (int i = act.y; i < act.y + act.height; i++) {
			int idx = act.x + i * _getRealScene().getStageDimension().width;
			int max = idx + act.width;
			while (idx < max) {
				// Each channel is multiplied in place, masked to the byte above it, and shifted
				// right by 8, giving channel*level/256; red 0x80 at level 127 becomes 0x3F. The
				// alpha byte comes out zero.
				buf[idx] = (((a * (pixGr[idx] & 0xFF0000)) & 0xFF000000)
						| ((b * (pixGr[idx] & 0x00FF00)) & 0xFF0000)
						| ((c * (pixGr[idx] & 0x0000FF)) & 0xFF00)) >>> 8;
				idx++;
			}
		}

		SceneWob src = (SceneWob) _getRef(0);
		if (src != null && src.getStageImage()._pixelsInitiated()) {
			// Alpha comes only from the reference scene's mask.
			img.setAlphaFromBlueMask(src.getStageImage(), _getBoundsInRealScene());
		}
		  
		// act becomes wob-local for the destination, while src_old keeps scene coordinates to
		// select the source pixels.
		Rectangle src_old=new Rectangle(act.getBounds());
		act.translate(-_getBoundsInRealScene().x,-_getBoundsInRealScene().y);
		gr.drawWfImage(img, act.x, act.y, act.x + act.width, act.y + act.height, src_old.x, src_old.y, src_old.x+src_old.width,
				src_old.y+src_old.height, 100);
	}

	public void processInportEvent(Wob wob, int inport) {
		super.processInportEvent(wob, inport);
		int v = 0;
		if (inport == 0) {
			_addRef(0, wob);
			repaint();
		} else if (inport > 0 && inport < 4) {
			// A percentage becomes 0 to 255, e.g. 40 gives 102; values outside 0 to 100 are
			// clamped.
			v = Math.max(0, Math.min(255, (int) (((NumberWob) wob)._value * 2.55)));
			levels[inport - 1] = v;
			repaint();
		}
	}

	
	
	public void readData(DataInputStream dis) {

		try {

			levels[0] = (int) dis.readShort();
			levels[1] = (int) dis.readShort();
			levels[2] = (int) dis.readShort();

		} catch (Exception e) {
		}

	}

}
