/*
 * Encodes an AWT image as a JPEG file at the given path: the image is painted into an opaque RGB
 * buffer of the requested size, then written through the com.sun JPEG codec at top quality, with
 * any failure printed and swallowed.
 */
package wobs.screenshot.player;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class JPEGFile
{

    /**
     * Saves the given image to disk as a JPEG at full quality.
     */
    public void saveBitmap(String path, Image img, int width, int height)
    {
        try
        {
            BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            bufferedImage.createGraphics().drawImage(img, 0, 0, null);
            OutputStream out = new BufferedOutputStream(new FileOutputStream(path));
            JPEGEncodeParam param = JPEGCodec.getDefaultJPEGEncodeParam(bufferedImage);
            // Quality runs from 0 to 1, so 1.0 is the highest setting.
            param.setQuality((float) 1.0, false);
            JPEGCodec.createJPEGEncoder(out, param).encode(bufferedImage);
            out.flush();
            out.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


}
