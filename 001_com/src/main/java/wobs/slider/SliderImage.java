package wobs.slider;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Component that draws two images centered on top of each other.
 * 
 */
public class SliderImage extends JComponent {

    static final long serialVersionUID = -6851891510930237636L;

    private Image firstImage;
    private Image secondImage;

    private int height;
    private int width;

    SliderImage() {
    }

    public void paint(Graphics g) {
        if (firstImage != null) {
            int secondImageX = (width - firstImage.getWidth(this)) / 2;
            int secondImageY = (height - firstImage.getHeight(this)) / 2;
            g.drawImage(firstImage, secondImageX, secondImageY, this);
        }
        if (secondImage != null) {
            int firstImageX = (width - secondImage.getWidth(this)) / 2;
            int firstImageY = (height - secondImage.getHeight(this)) / 2;
            g.drawImage(secondImage, firstImageX, firstImageY, this);
        }

        super.paint(g);
    }

    public Dimension getPreferredSize() {
        return computeSize();
    }

    /**
     * @return Size that can be used as preferred size. It computes
     * maximum size from images sent to this component.
     */
    public Dimension computeSize() {
        if (firstImage == null) {
            return new Dimension(0, 0);
        }
        height = Math
                .max(firstImage.getHeight(this), secondImage.getHeight(this));
        width = Math.max(firstImage.getWidth(this), secondImage.getWidth(this));
        return new Dimension(width, height);
    }

    /**
     * Loads first image from specified file.
     * @param imgFile 
     */
    public void loadFirstImage(File imgFile) {
        try {
            firstImage = new ImageIcon(imgFile.toURI().toURL()).getImage();
        } catch (Exception ex) {
        }
    }

    /**
     * Loads second image from specified file.
     * @param imgFile 
     */
    public void loadSecondImage(File imgFile) {
        try {
            secondImage = new ImageIcon(imgFile.toURI().toURL()).getImage();
        } catch (Exception ex) {
        }
    }

    /**
     * @return First image currently used to render this
     * component.
     */
    public Image getFirstImage() {
        return firstImage;
    }

    /**
     * @return Second image currently used to render this
     * component.
     */
    public Image getSecondImage() {
        return secondImage;
    }

}
