/*
 * Turns the part of the scene under this wob gray. paint reads the rendered scene pixels, writes
 * gray values for the visible rectangle into a scratch image with the same layout, and can take
 * per-pixel opacity from a mask scene. It then draws that region back at this wob's position. The
 * mask is the wob that last arrived on inport 0, kept as reference 0.
 */
package wobs.grayscale.player;

import com.galnotec.player.SceneWobBase;
import com.galnotec.player.WfGraphics;
import com.galnotec.player.WfImage;
import com.galnotec.player.Wob;

import java.awt.Graphics;
import java.awt.Rectangle;

import wobs.scene.player.SceneWob;

public class GrayscaleWob extends Wob {

    public void init() {
    }
    
    public void paint(Graphics g) {
        WfGraphics gr = (WfGraphics) g;
        int[] pixels = gr._getImage().getPixels();
        WfImage bufferImage = gr._getImage()._getCompatibleTmpImage();
        int[] buffer = bufferImage.getPixels();
        Rectangle r = _getVisibleTargetAreaInRealScene();
        // With nothing visible, no pixels are converted or drawn.
        if (r.isEmpty()) return;
        
        for (int y=r.y; y<r.y+r.height; y++) {
            final int sw = _getRealScene().getStageDimension().width;
            // Pixels are stored row by row with the stage width as stride, so x walks the flat
            // indices of row y.
            for (int x=r.x+y*sw, n=r.x+r.width+y*sw; 
                     x<n; x++) {
                int v = pixels[x];
                int c = (0x00FF0000 & v) >> 16; // red
                int b = 0x000000FF & v; // blue
                int a = (0x0000FF00 & v) >> 7; // green, doubled

                // Weights are fractions of 2^24:
                // 5592406 ~ 1/3 for red, 3728270 ~ 2/9 for blue and (doubled) 4/9 for green
                int gray = ((c * 5592406) + ((a + b) * 3728270)) >>> 24;
                // The weighted sum can pass the int range, hence >>>: white gives 255*5592406 +
                // 765*3728270 = 4278190080, and >>> 24 yields 255.
                buffer[x] = gray << 16 | gray << 8 | gray; 
            }
        }
        // Take opacity from the blue channel of the connected mask scene
        SceneWobBase mask = (SceneWob) _getRef(0);
        if (mask != null && mask.getStageImage()._pixelsInitiated()) {
            bufferImage.setAlphaFromBlueMask(mask.getStageImage(), _getBoundsInRealScene());
        }
        
        Rectangle bounds = r.getBounds();
        // Destination becomes relative to this wob; the source stays in scene coordinates,
        // matching the buffer's indexing.
        bounds.translate(-_getBoundsInRealScene().x, -_getBoundsInRealScene().y);
        gr.drawWfImage(bufferImage, bounds.x, bounds.y, bounds.x+bounds.width, bounds.y+bounds.height,
                       r.x, r.y, r.x+r.width, r.y+r.height, 100.0);
        
    }
    
    public void processInportEvent(Wob inFrom, int inport) {
        super.processInportEvent(inFrom, inport);
        if (inport == 0) {
            _addRef(0, inFrom);
            repaint();
        }
    }
}
