/*
 * Holds AWT and Swing helpers built on Java 2 classes such as Graphics2D, MouseWheelEvent,
 * BufferedImage and JOptionPane. Core shows the memory dialog only when PlayerTools.isJava11 is
 * false. createGraphics2 wraps a WFImage's pixel array so that Graphics2D drawing writes straight
 * into it.
 */
package com.galnotec.player;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;

import javax.swing.JOptionPane;

public final class Java2Code{
  
  protected static void showMemoryDialog(Component parent){
    // The limit is the maximum heap in MB, rounded up; for example, 268435456 bytes shows as 256.
    JOptionPane.showMessageDialog(parent, decodeString("") + ((int)Math.ceil(Runtime.getRuntime().maxMemory() / (1024d * 1024))) + decodeString(""), decodeString(""), JOptionPane.ERROR_MESSAGE);
  }
  
  protected static Graphics createGraphics2(WFImage image){
    DirectColorModel colorModel = null;
    // Image type 0 gets a 32-bit color model with an alpha mask; any other type gets 24-bit RGB
    // with no alpha.
    if (image.getImageType() == 0){
      colorModel = new DirectColorModel(32, 0x00FF0000, 0x0000FF00, 0x000000FF, 0xFF000000);
    }else{
      colorModel = new DirectColorModel(24, 0x00FF0000, 0x0000FF00, 0x000000FF);    
    }
    // DataBufferInt uses the given array itself, so drawing through the returned Graphics changes
    // the image's pixels directly.
    DataBuffer dataBuffer = new DataBufferInt(image.getPixels(), image.getPixels().length);
    WritableRaster raster = null;
    int[] bandMasks = null;
    if (image.getImageType() == 0){
      bandMasks = new int[]{0x00FF0000, 0x0000FF00, 0x000000FF, 0xFF000000};
    }else{
      bandMasks = new int[]{0x00FF0000, 0x0000FF00, 0x000000FF};    
    }
    // The scanline stride equals the width, so the pixel array must hold at least width times
    // height ints.
    raster = Raster.createWritableRaster(new SinglePixelPackedSampleModel(DataBuffer.TYPE_INT,
        image.getWidth(), image.getHeight(), image.getWidth(), bandMasks), dataBuffer, new Point(0, 0));    
    BufferedImage b = new BufferedImage(colorModel,
        raster, false, null);
    Graphics2D g = b.createGraphics();
    return g;
  }
  
  protected static void setAntialiasing(boolean on, Graphics g){
    // The cast requires a Graphics2D, such as the one createGraphics2 returns.
    if (on){
      ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                       RenderingHints.VALUE_ANTIALIAS_ON);
      ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                       RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }else{
      ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                       RenderingHints.VALUE_ANTIALIAS_OFF);
      ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                       RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }
  }
  
  protected static void forwardWheelToArea(MouseEvent event, AwtArea area){
    // The cast requires a MouseWheelEvent; any other MouseEvent throws ClassCastException.
    area.handleMouseWheel((MouseWheelEvent)event);
  }
  
  protected static void forwardWheelToWob(MouseEvent event, Wob wob){
    wob.processMouseWheelEvent((MouseWheelEvent)event);
  }
  
  protected static int getWheelRotation2(MouseEvent event){
    return ((MouseWheelEvent)event).getWheelRotation();    
  }
  
  /**
   * This uses the same XOR scheme as in Core but with a different five-value key, so strings made
   * for one do not decode with the other.
   */
  private static String decodeString(String arg0) {
    char[] data = arg0.toCharArray();
    int dataLength = data.length;
    for (int i = 0; i < dataLength; i++) {
      data[i] ^= (i % 5 == 0 ? 29 : (i % 5 == 1 ? 101 : (i % 5 == 2 ? 45 : (i % 5 == 3 ? 54 : (i % 5 == 4 ? 117 : i % 5)))));
    }
    return new String(data);
  }
  
}
