/*
 * Pixelates the stage behind this wob by replacing each blockSize square of the visible area with
 * its average color in a temporary image, then draws that image back. Inport 1 sets blockSize, and
 * sizes of 1 or less draw nothing. Inport 0 supplies a scene whose stage image, once its pixels
 * exist, sets the output alpha from its blue channel.
 */
package wobs.mosaic.player;

import com.galnotec.player.WfGraphics;
import com.galnotec.player.WfImage;
import com.galnotec.player.Wob;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.DataInputStream;

import wobs.number.player.NumberWob;
import wobs.scene.player.SceneWob;

public class MosaicWob extends Wob {
	private int blockSize;
	
	public MosaicWob() {
	}
	
	public void init() { }
	
	public void paint(Graphics g_) {
		WfGraphics g = (WfGraphics)g_;
		
		if(blockSize<=1)	return;
		
		Rectangle r = this._getVisibleTargetAreaInRealScene();
		if(r.isEmpty()) return;

		int area = (blockSize*blockSize);
		// This is a fixed-point reciprocal of the pixel count: multiplying a channel sum by it
		// leaves at most the average in the top byte. For example, block 2 gives 4194303, and a
		// sum of 800 gives 3355442400, whose top byte is 199.
		int mult = 0xFFFFFF/area;

		WfImage out = g._getImage()._getCompatibleTmpImage();
		int[] outpixels = out.getPixels();
		int[] pixels = g._getImage().getPixels();
		
		int xstop = r.x + r.width, ystop = r.y + r.height, lineStop = ystop * _getRealScene().getStageDimension().width;

		// i is the offset of a block row's first line in the stage-wide pixel array, and li skips
		// blockSize lines.
		for(int i=r.y * _getRealScene().getStageDimension().width, li = blockSize * _getRealScene().getStageDimension().width; i<lineStop; i+=li) {
			for(int j=r.x; j<xstop; j+=blockSize) {

				int sumR = 0, sumG = 0, sumB = 0;
				int pixCount = 0;
				//loop over pixel in block				
				for(int y = i, yLim = i + li;y<yLim && y<lineStop; y+=_getRealScene().getStageDimension().width) {
					for(int x = j, xLim = j + blockSize; x<xLim && x<xstop; x++) { 
						sumR += (pixels[x+y] & 0xFF0000) >> 16;
						sumG += (pixels[x+y] & 0x00FF00) >> 8;
						sumB += pixels[x+y] & 0x0000FF;
						pixCount++;
					}
				}

				// Blocks cut off at the right or bottom edge hold fewer pixels, e.g. 15 for a
				// 3-wide edge of a size 5 block, so their reciprocal is recomputed.
				int m_ = (pixCount == area)?mult:0xFFFFFF/pixCount;
				// average each channel by a fixed-point multiply; the result sits in the top byte
				int sum = ((m_ * sumR) & 0xFF000000)  >>> 8;
				sum |= ((m_ * sumG) & 0xFF000000) >>> 16;
				sum |= (m_ * sumB) >>> 24;
				
				//loop over pixel in block
				for(int y = i, yLim = i + li;y<yLim && y<lineStop; y+=_getRealScene().getStageDimension().width) {
					for(int x = j, xLim = j + blockSize; x<xLim && x<xstop; x++) {
						outpixels[x + y] = sum;						
					}
				}
			}
		}
				
		SceneWob mask = (SceneWob)_getRef(0);
		if(mask!=null && mask.getStageImage()._pixelsInitiated()) {
			out.setAlphaFromBlueMask(mask.getStageImage(), _getBoundsInRealScene());
		}		

		Rectangle t = r.getBounds();
		
		t.translate(-_getBoundsInRealScene().x,-_getBoundsInRealScene().y);

		g.drawWfImage(out,t.x, t.y, t.x+t.width, t.y+t.height,
					  r.x,r.y,
					  r.x+r.width, r.y+r.height, 100.0);		
		
	}

	
	public void processInportEvent(Wob sender, int Inport) {
		super.processInportEvent(sender, Inport);
		if(Inport == 0) {//set mask
			this._addRef(0,sender);
			repaint();
		} else if(Inport == 1) {
			this.blockSize = (int)((NumberWob)sender)._value;
			repaint();
		}
	}
		
	public void readData(DataInputStream in) {
		try {
			this.blockSize = in.readShort();
		} catch (Exception e) {
		}
	}
	
}
