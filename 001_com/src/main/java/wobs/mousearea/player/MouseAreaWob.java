/*
 * Hit-tests a point against the wob's bounds and, when reference 0 is set, also against that
 * image's pixels scaled to the bounds. A point counts as inside only where the lowest byte of the
 * pixel int is nonzero. Inport 0 sets the sending wob as that reference.
 */
package wobs.mousearea.player;

import com.galnotec.player.Wob;

import java.awt.Dimension;
import java.awt.Rectangle;

public class MouseAreaWob extends Wob {

    public boolean contains(int x, int y) {
        if (super.contains(x, y)) {
            if (_getRef(0) == null)
                return true;
            Dimension refSize = new Dimension(_getImageRef(0).getWidth(), _getImageRef(0).getHeight());
            // Scales into image space; bounds 200 wide with an image 100 wide maps x = 150 to 75.
            int scaledX = x * refSize.width / getBounds().width;
            int scaledY = y * refSize.height / getBounds().height;
            if (scaledX < refSize.width && scaledY < refSize.height && scaledX >= 0 && scaledY >= 0) {
                int[] pixels = _getImageRef(0).getPixels();
                int index = scaledX + scaledY * refSize.width;
                return (pixels[index] & 0xff) != 0;
            } else {
                // A point outside the image range falls back to the bounds test, which has already
                // passed.
                return super.contains(x, y);
            }
        } else {
            return false;
        }
    }

    public Rectangle getBoundingBox() {
        return new Rectangle();
    }

    public void processInportEvent(Wob source, int inport) {
        super.processInportEvent(source, inport);
        if (inport == 0)
            _addRef(0, source);
    }
}
