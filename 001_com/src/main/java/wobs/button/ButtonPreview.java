/*
 * Shows the two images chosen in a ButtonStateConfigurator, each centred and one drawn over the
 * other, and sizes itself to fit them. loadImages reads both files from the configurator, and
 * updateSize then sets a preferred size of at least 100 by 50. paint draws the images only while
 * the component is enabled.
 */
package wobs.button;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.JComponent;

/**
 * This class provides previews for button images.
 */
public class ButtonPreview extends JComponent {

    private ButtonStateConfigurator configurator;

    private Image normalImage = null;
    private Image overImage   = null;

    public ButtonPreview(ButtonStateConfigurator configurator) {
        this.configurator = configurator;
    }

    /**
     * Width and height are each the larger of the two images' values, taken separately, and stay
     * zero when no image is loaded. AWT reports -1 for a dimension that is not yet known, because
     * createImage loads asynchronously.
     */
    public Dimension getImageSize() {
        int w = 0, h = 0;
        if (normalImage != null)
            w = normalImage.getWidth(this);

        if (overImage != null)
            w = Math.max(overImage.getWidth(this), w);

        if (normalImage != null)
            h = normalImage.getHeight(this);

        if (overImage != null)
            h = Math.max(overImage.getHeight(this), h);

        return new Dimension(w,h);
    }

    /**
     * The configurator's button image file goes into normalImage and its label image file into
     * overImage. A null file clears that image, and a failed URL conversion only prints its stack
     * trace.
     */
    public void loadImages() {
        try {
            if (configurator.getButtonImageFile() == null)
                normalImage = null;
            else {
                normalImage = Toolkit.getDefaultToolkit ().createImage (configurator.getButtonImageFile().toURI().toURL());
            }
        }
        catch (Exception e) {e.printStackTrace();};
        try {
            if (configurator.getLabelImageFile() == null)
                overImage = null;
            else {
                overImage = Toolkit.getDefaultToolkit ().createImage (configurator.getLabelImageFile().toURI().toURL());
            }
        }
        catch (Exception e) {e.printStackTrace();};
        updateSize();
    }

    private void updateSize() {
        // Example: a 60 by 80 image gives a preferred size of 100 by 80.
        int w = Math.max(100,getImageSize().width);
        int h = Math.max(50,getImageSize().height);
        setPreferredSize(new Dimension(w,h));
        invalidate();
        repaint();
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        repaint();
    }

    /**
     * Each image is centred on its own, with the over image drawn on top. Passing this as the
     * observer lets AWT repaint once image data arrives, and super.paint runs last, so borders and
     * children are drawn over the images.
     */
    public void paint(Graphics g) {

        if (isEnabled() && normalImage != null) {
            int y1 = (getSize().height - normalImage.getHeight (this))/2;
            int x1 = (getSize().width -normalImage.getWidth (this))/2;
            g.drawImage (normalImage, x1, y1, this);
            if (overImage != null) {
                y1 = (getSize().height - overImage.getHeight (this))/2;
                x1 = (getSize().width -overImage.getWidth (this))/2;
                g.drawImage (overImage, x1, y1, this);
            }
        }
        super.paint(g);
    }
}
