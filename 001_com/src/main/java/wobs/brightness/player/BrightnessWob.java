/*
 * Darkens or brightens the part of the scene image under this wob by a signed percentage, writes
 * the result into a temporary image and draws that back over the visible area. The percentage
 * arrives through setBrightness, from inport 1 or from readData. paint turns it into an offset for
 * each color channel and adds or subtracts it on packed RGB pixels, with saturation. Inport 0
 * stores a scene reference that paint later reads to set the temporary image's alpha from the
 * stage image before drawing.
 */
package wobs.brightness.player;

import com.galnotec.player.SceneWobBase;
import com.galnotec.player.WfGraphics;
import com.galnotec.player.WfImage;
import com.galnotec.player.Wob;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.DataInputStream;

import wobs.number.player.NumberWob;
import wobs.scene.player.SceneWob;

public class BrightnessWob extends Wob {

    /**
     * Signed percentage: paint multiplies it by 2.55, so 100 gives an offset of 255, and negative
     * values darken.
     */
    private double brightness;

    public void paint(Graphics g) {
        WfGraphics gr = (WfGraphics) g;

        int brAmount = (int) (brightness * 2.55);
        // Truncation means small values such as 0.5 become 1, and amounts of 0 or 1 return without
        // drawing anything.
        if (brAmount == 0 || brAmount == 1) return;

        boolean positive = brAmount > 0;
        if (!positive)
            brAmount = -brAmount;

        if (brAmount > 255) {
            brAmount = 255;
        }

        // brightness offset packed into every color channel
        int sc = (brAmount & 0xfe) << 16 | (brAmount & 0xfe) << 8 | brAmount;
        int srcPixels[] = gr._getImage().getPixels();
        WfImage tmpImg = gr._getImage()._getCompatibleTmpImage();
        int dstPixels[] = tmpImg.getPixels();

        // compute area:
        Rectangle cPartOfImg = this._getVisibleTargetAreaInRealScene();
        if (cPartOfImg.isEmpty())
            return;

        int k, kEnd;

        for (int l = cPartOfImg.y; l < cPartOfImg.y + cPartOfImg.height; l++) {

            // Rows of the scene image are stored one after another, so row l starts at l times the
            // image width. dstPixels is indexed the same way, and kEnd is the pixel just past the
            // visible area's right edge in that row.
            k = l * gr._getImage().getWidth();
            kEnd = k + cPartOfImg.x + cPartOfImg.width;
            // This holds only when the amount was clamped to 255; every pixel in the area then
            // becomes full white or full black without per-channel arithmetic.
            if ((sc & 0xff) == 0xff) {
                if (positive) {
                    for (k = k + cPartOfImg.x; k < kEnd; k++)
                        dstPixels[k] = 0xffffff;
                }
                else {
                    for (k = k + cPartOfImg.x; k < kEnd; k++)
                        dstPixels[k] = 0x000000;
                }
            }
            else
            if (positive) {

                // positive brightness: add with saturation at 255
                for (k = k + cPartOfImg.x; k < kEnd; k++) {

                    int scR = srcPixels[k];      // source color
                    // sc has the low bits of red and green cleared, and the mask clears those bits
                    // and the alpha byte in the source. So bits 8, 16 and 24 of the sum can only
                    // be carries out of blue, green and red. Example: blue 0xf0 plus 0x20 gives
                    // 0x110, which sets bit 8.
                    int dR  = (scR & 0xfefeff) + sc;
                    int dR2 = dR & 0x1010100;    // border test
                    // Subtracting the shifted value turns each carry bit into 0xff in the channel
                    // below it (0x100 - 0x1 = 0xff), and the OR forces that channel to 0xff.
                    dR = dR | dR2 - (dR2 >> 8);  // convert border test to individual byte test

                    dstPixels[k] = dR;
                }

            }
            else {
                // negative brightness: subtract with saturation at zero
                for (k = k + cPartOfImg.x; k < kEnd; k++) {

                    // Setting bits 8, 16 and 24 gives each channel a guard bit to borrow from. A
                    // channel smaller than its offset clears its guard bit in the subtraction.
                    int scR = srcPixels[k] | 0x1010100;
                    int dR  = scR - sc;
                    int dR2 = dR & 0x1010100;    // border test
                    // With no borrows, 0x1010100 - 0x10101 = 0xffffff, which keeps all three
                    // channels. A cleared guard bit zeroes that channel's byte in the mask, so the
                    // AND clamps the channel to 0.
                    dR = dR & dR2 - (dR2 >> 8);  // convert border test to individual byte test
                    dstPixels[k] = dR;
                }
            }
        }

        // Ref 0 is whatever wob arrived on inport 0. It is cast to SceneWob here, and the alpha
        // step runs only when the reference is set and its stage image has pixels.
        SceneWobBase mmsc = (SceneWob) _getRef(0);
        if (mmsc != null && mmsc.getStageImage()._pixelsInitiated()) {
            tmpImg.setAlphaFromBlueMask(mmsc.getStageImage(), this._getBoundsInRealScene());
        }

        Rectangle srcBound = cPartOfImg.getBounds();
        // adjust coords to get correct target marking
        srcBound.translate(-_getBoundsInRealScene().x, -_getBoundsInRealScene().y);
        gr.drawWfImage(tmpImg, srcBound.x, srcBound.y, srcBound.x + srcBound.width, srcBound.y + srcBound.height,
                               cPartOfImg.x, cPartOfImg.y, cPartOfImg.x + cPartOfImg.width , cPartOfImg.y + cPartOfImg.height, 100);
    }

    public void setBrightness(double brPercent) {
        brightness = brPercent;
        repaint();
    }

    public void processInportEvent(Wob from, int inport) {
        super.processInportEvent(from, inport);
        if (inport == 1) {
            // Inport 1 expects a NumberWob and takes its value as the brightness percentage.
            setBrightness(((NumberWob)from)._value);
        }
        else
        if (inport == 0) {
           // Inport 0 stores the sender as reference 0, which paint reads back as the scene.
           this._addRef(0, from);
           repaint();
        }
    }

    public void readData(DataInputStream is) {
        try {
            // If the read fails, the stack trace is printed and brightness keeps its previous
            // value.
            brightness = is.readFloat();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
