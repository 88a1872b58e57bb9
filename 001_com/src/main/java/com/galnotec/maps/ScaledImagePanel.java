package com.galnotec.maps;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;

import javax.media.jai.BorderExtender;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.operator.SubsampleAverageDescriptor;
import javax.swing.JComponent;

@SuppressWarnings("serial")
public class ScaledImagePanel extends JComponent {

   private Dimension scaledSize;

   private Dimension preferredSize;

   private Image image;

   private File file;

   //--------------------------------------------------------------------------

   public ScaledImagePanel(Dimension preferredSize) {
      this.preferredSize = preferredSize;
   }

   //--------------------------------------------------------------------------
   // public methods:
   //--------------------------------------------------------------------------
   /**
    * Scales the given size to fit within the preferred size, preserving the aspect ratio.
    * 
    * @param imgSize - the size of the image.
    */
   public void fitTo(Dimension imgSize) {
      Dimension boundary = preferredSize;

      // original width and height:
      int originalWidth = imgSize.width;
      int originalHeight = imgSize.height;

      // adjustment ratio:
      float adjustRatio = 0;

      float widthRatio = (float) boundary.width / (float) originalWidth;
      float heightRatio = (float) boundary.height / (float) originalHeight;

      if (widthRatio < heightRatio)
         adjustRatio = widthRatio;
      else
         adjustRatio = heightRatio;

      // Calculate the scaled size:
      int scaledWidth = Math.round((float) originalWidth * adjustRatio);
      int scaledHeight = Math.round((float) originalHeight * adjustRatio);

      scaledSize = new Dimension(scaledWidth, scaledHeight);

      invalidate();
      repaint();
   }

   /**
    * Loads the given image into the image-viewer.
    * If <code>keepSize</code> is false, the scaled size is first fitted to the image's size.
    * 
    * @param file - the image file to load.
    * @param keepSize - whether or not to keep the current scaled size.
    */
   public void load(File file, boolean keepSize) {
      if (file != null) {
         if (this.file == null || !file.equals(this.file)) {
            PlanarImage image1 = JAI.create(unscrambleImageText(""), file.getAbsolutePath());

            if (!keepSize) {
               // first stretch/shrink the image to fit this container:
               this.fitTo(new Dimension(image1.getWidth(), image1.getHeight()));
            }

            double scaleX = (scaledSize.getWidth() / (double) image1.getWidth());
            double scaleY = (scaledSize.getHeight() / (double) image1.getHeight());

            if (!(scaleX == 1D && scaleY == 1D)) {
               RenderingHints hints = new RenderingHints(
                     RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

               hints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
               hints.put(JAI.KEY_BORDER_EXTENDER, BorderExtender.createInstance(BorderExtender.BORDER_COPY));

               // if either the X or the Y scale is >= 1, then we must use a scale-operation instead
               // of a sub-sample:
               if ((scaleX >= 1D) || (scaleY >= 1D)) {
                  // we're not shrinking the image in both directions. Hence the need to scale it:
                  ParameterBlock params = new ParameterBlock();
                  params.addSource(image1);
                  params.add((float) scaleX);
                  params.add((float) scaleY);
                  params.add(0F);
                  params.add(0F);

                  image1 = JAI.create(unscrambleImageText(""), params, hints);
               }
               else {
                  image1 = SubsampleAverageDescriptor.create(
                        image1, new Double(scaleX), new Double(scaleY), hints).getRendering();
               }
            }
            this.image = image1.getAsBufferedImage();
         }
      }
      else {
         // no file: clear the image
         this.image = null;
      }
      this.file = file;
      repaint();
   }

   @Override
   public Dimension getPreferredSize() {
      return preferredSize;
   }

   @Override
   public void paint(Graphics g) {
      if (image != null && scaledSize != null) {
         g.drawImage(image, 0, 0, this);
      }
   }

   //--------------------------------------------------------------------------
   // private methods:
   //--------------------------------------------------------------------------

   private static String unscrambleImageText(String textImage) {
      char[] arrayImage = textImage.toCharArray();
      int intImage = 0;
      int lenImage = arrayImage.length;
      while (intImage < lenImage) {
         arrayImage[intImage] = (char) (((int) arrayImage[intImage]) ^ decodeKey[intImage++ % decodeKeyLength]);
      }
      return new String(arrayImage);
   }

   private static int decodeKeyLength = 5;

   private static int[] decodeKey = { 78, 88, 36, 55, 9 };
}
