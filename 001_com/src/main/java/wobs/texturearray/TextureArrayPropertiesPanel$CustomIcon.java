/*
 * Icon loaded from an image file and drawn at a fixed 40-pixel height. Its width is scaled to keep
 * the aspect ratio and is cached in w by whichever of getIconWidth or paintIcon runs first.
 */
package wobs.texturearray;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;

class TextureArrayPropertiesPanel$CustomIcon extends ImageIcon {
    int w;
    final TextureArrayPropertiesPanel panel;

    public TextureArrayPropertiesPanel$CustomIcon(TextureArrayPropertiesPanel panel, String filename) {
        super(filename);
        this.panel = panel;
    }
    public final int getIconHeight() {
        return 40;
    }
    public final int getIconWidth() {
        if(w < 1) {
            Image image = getImage();
            // Example: a 300x150 image gives 40*300 = 12000, divided as a float by 150, so w = 80.
            w = (int)(((float)(40*image.getWidth(null)))/image.getHeight(null));
        }
        return w;
    }
    public void paintIcon (Component c, Graphics g, int x, int y) {
        Image image = getImage();
        if(w < 1) {
            w = (int)(((float)(40*image.getWidth(c)))/image.getHeight(c));
        }
        g.drawImage(image,x,y,w,40,c);
    }
}
