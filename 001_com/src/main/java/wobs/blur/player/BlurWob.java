/*
 * Blurs the stage pixels under its target area with a box blur whose radius arrives as a number on
 * inport 1, then draws the result back over that area. paint keeps a running red, green and blue
 * sum for each stage column over a vertical window of rows. For each row it slides a horizontal
 * window across those column sums, so each output pixel costs a few additions instead of a full
 * kernel pass. Windows are clipped at the target area edges, and the divisor shrinks to match. An
 * optional reference element on inport 0 supplies an alpha mask, and init must run before paint to
 * size the sum buffer.
 */
package wobs.blur.player;

import com.galnotec.player.SceneWobBase;
import com.galnotec.player.WfGraphics;
import com.galnotec.player.WfImage;
import com.galnotec.player.Wob;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.DataInputStream;

import wobs.number.player.NumberWob;
import wobs.scene.player.SceneWob;

public class BlurWob extends Wob {

	/**
	 * Holds one red, green and blue sum per stage column, indexed by absolute stage x; each entry
	 * covers the vertical window of the current row.
	 */
	int[][] columnSums;
	/**
	 * Set from inport 1 or from readData; zero or below makes paint draw nothing.
	 */
	private int radius;

	// init
	public void init() {

		_createTargetArea();

		// Sized to the stage width at init, so paint can index it by absolute x.
		columnSums = new int[_getRealScene().getStageDimension().width][3];
	}

	public boolean _isFullRepaintRequired() {

		return true;
	}

	// paint
	public void paint(Graphics graphics) {

		WfGraphics wg = (WfGraphics) graphics;

		// cap the radius at 4000
		final int rad = Math.min(4000, radius);
		// A non-positive radius leaves the frame untouched; the 4000 cap keeps (2*rad+1)^2, at
		// most 64,016,001, inside int range.
		if (rad <= 0)
			return;

		final Dimension size = getSize();
		Rectangle targetArea = _getVisibleTargetAreaInRealScene();

		if (targetArea.isEmpty())
			return;

		// get the blur even kernal area
		final int kernelArea = Math.min(size.width * size.height, (rad * 2 + 1) * (rad * 2 + 1));

		// get number 16 777 216 divided by kernal area
		final int areaFactor = (1 << 24) / kernelArea;

		// Sums are read from the frame already drawn and results go to a separate temporary image,
		// so blurred pixels are never summed again.
		final int[] pixelsIn = wg._getImage().getPixels();
		WfImage toDraw = wg._getImage()._getCompatibleTmpImage();
		final int[] pixelsOut = toDraw.getPixels();

		// Row stride of the pixel arrays: the pixel at (x, row) sits at x + row*wm.
		int wm = _getRealScene().getStageDimension().width;

		int y0 = targetArea.y;
		// Row positions from here on are pre-multiplied by wm, so the y values are array offsets,
		// not row numbers.
		int yim = targetArea.y * wm;
		// Height of the vertical window in rows; rows above the target area are left out, so it
		// starts at rad+1, capped by the area height.
		int ymRad = Math.min(rad + 1, targetArea.height);
		for (int x = targetArea.x; x < targetArea.x + targetArea.width; x++) {

			final int[] sums = columnSums[x];
			int r = 0, g = 0, b = 0;
			int pixelColor;
			int ymin = x + yim;
			int ylim = x + (y0 + ymRad) * wm;

			// addition for first rect
			for (int y = ymin; y < ylim; y += wm) {

				pixelColor = pixelsIn[y];
				r += (pixelColor >> 16) & 0xFF;
				g += (pixelColor >> 8) & 0xFF;
				b += pixelColor & 0xFF;
			}
			// Each column starts with the sum of rows y0 to y0+ymRad-1, the window for the first
			// output row.
			sums[0] = r;
			sums[1] = g;
			sums[2] = b;
		}

		int ylim = (y0 + targetArea.height) * wm;
		for (int y = yim; y < ylim; y += wm) {

			int r = 0, g = 0, b = 0;

			// get the columnsums for first rect
			int xe = Math.min(rad + 1, targetArea.width);
			for (int x = 0; x < xe; x++) {

				final int[] sums = columnSums[targetArea.x + x];
				r += sums[0];
				g += sums[1];
				b += sums[2];
			}
			// Pixel count of the clipped window; with rad 1 at the top-left corner this is 2
			// columns by 2 rows, 4.
			int divisor = xe * ymRad;
			int xmin = targetArea.x;
			int xlim = targetArea.x + targetArea.width;
			for (int x = xmin; x < xlim; x++) {

				// assign blured color
				int v = divisor != kernelArea ? (1 << 24) / divisor : areaFactor;
				// v is 2^24/divisor, which equals the precomputed areaFactor when the window is
				// full. A channel sum times v is the average shifted left 24 bits: divisor 4 and
				// red sum 400 give v 4194304 and 100<<24, and >>>8 moves it to bits 16-23. The
				// product can pass int range, up to 255*2^24, but stays below 2^32, and the
				// unsigned shifts read it correctly. Alpha bits stay zero.
				pixelsOut[x + y] = (r * v >>> 8) & 0x00FF0000 | (g * v >>> 16) & 0x0000FF00 | (b * v >>> 24) & 0x000000FF;

				// Slides right by adding the column that enters at x+1+rad; past the right edge
				// there is none, so the window loses one column of divisor.
				xe = x + 1 + rad;
				if (xe < xlim) {
					final int[] sums = columnSums[xe];
					r += sums[0];
					g += sums[1];
					b += sums[2];
				} else
					divisor -= ymRad;

				// Drops the column leaving at x-rad; while the window is still clipped at the left
				// edge there is none, so it widens instead. With rad 1 the first pixel uses 2
				// columns and the next uses 3.
				xe = x - rad;
				if (xe >= targetArea.x) {
					final int[] sums = columnSums[xe];
					r -= sums[0];
					g -= sums[1];
					b -= sums[2];
				} else
					divisor += ymRad;
			}

			// Moves the vertical window down by adding the row that enters below; past the bottom
			// there is none, so the window height shrinks.
			int ye = y + (1 + rad) * wm;
			xmin = targetArea.x;
			if (ye < ylim) {

				int pixelColor;
				for (int x = xmin; x < xlim; x++) {

					pixelColor = pixelsIn[x + ye];
					final int[] sums = columnSums[x];
					sums[0] += (pixelColor >> 16) & 0xFF;
					sums[1] += (pixelColor >> 8) & 0xFF;
					sums[2] += pixelColor & 0xFF;
				}
			} else
				ymRad--;

			// Removes the row leaving above; near the top there is none, so the height grows
			// instead, mirroring the horizontal case.
			ye = y - rad * wm;
			xmin = targetArea.x;
			if (ye >= targetArea.y * wm) {

				int pixelColor;
				for (int x = xmin; x < xlim; x++) {

					pixelColor = pixelsIn[x + ye];
					final int[] sums = columnSums[x];
					sums[0] -= (pixelColor >> 16) & 0xFF;
					sums[1] -= (pixelColor >> 8) & 0xFF;
					sums[2] -= pixelColor & 0xFF;
				}
			} else
				ymRad++;
		}

		// The inport 0 reference is optional; without it, or before its stage pixels exist, no
		// alpha mask is applied.
		SceneWobBase ref = (SceneWob) _getRef(0);
		if (ref != null) {
			if (ref.getStageImage()._pixelsInitiated()) {
				// set alpha from ref obj
				toDraw.setAlphaFromBlueMask(ref.getStageImage(), _getBoundsInRealScene());
			}
		}

		// paint
		Rectangle rect = targetArea.getBounds();
		// Destination coordinates are relative to this element's bounds, while source coordinates
		// stay in stage space.
		rect.translate(-_getBoundsInRealScene().x, -_getBoundsInRealScene().y);
		wg.drawWfImage(toDraw,
				rect.x, rect.y, rect.x + rect.width, rect.y + rect.height,
				targetArea.x, targetArea.y, targetArea.x + targetArea.width, targetArea.y + targetArea.height,
				100d
				);
	}

	// events
	public void processInportEvent(Wob wobFrom, int inportNumber) {

		super.processInportEvent(wobFrom, inportNumber);

		// Inport 1 carries the radius as a NumberWob whose value is truncated to int; inport 0
		// supplies the reference for the alpha mask.
		if (inportNumber == 1) {

			NumberWob nw = (NumberWob) wobFrom;

			radius = (int) nw._value;

			repaint();

		} else if (inportNumber == 0) {

			_addRef(0, wobFrom);

			repaint();
		}
	}

	public void readData(DataInputStream dataIn) {

		try {

			// Reads the short that BlurProperties.writeData writes; on failure the exception is
			// ignored and radius keeps its previous value.
			radius = dataIn.readShort();

		} catch (Exception e) {
		}
	}
}
