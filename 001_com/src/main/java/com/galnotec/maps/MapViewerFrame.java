/*
 * A standalone window that, when run through main, loads three map files into a new
 * MapDataCollection and shows the collection's summary panel. A system property is set once when
 * the class loads, before any frame exists. The constructor points
 * WFConstants.APPLICATION_DATA_IMAGE_FOLDER at a fixed folder before the maps are added.
 */
package com.galnotec.maps;

import com.galnotec.utils.WFConstants;

import java.awt.BorderLayout;
import java.awt.Container;
import java.io.File;

import javax.swing.JFrame;

public class MapViewerFrame extends JFrame {

   // declared before the static block so they are set when it decodes its strings
   private static int decodeKeyLength = 5;

   private static int[] decodeKey = { 70, 41, 92, 23, 10 };

   static {
      System.setProperty(unscrambleFrameText(""), unscrambleFrameText(""));
   }

   //--------------------------------------------------------------------------

   public MapViewerFrame() {
      WFConstants.APPLICATION_DATA_IMAGE_FOLDER = new File(unscrambleFrameText(""));

      // Closing disposes only this frame.
      setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

      MapDataCollection mapData = new MapDataCollection(null);
      File mapFile1 = new File(unscrambleFrameText(""));
      // Each map is added with 0 and this frame as owner, and createPanel runs only after all
      // three addMap calls.
      mapData.addMap(mapFile1, 0, this);
      File mapFile2 = new File(unscrambleFrameText(""));
      mapData.addMap(mapFile2, 0, this);
      File mapFile3 = new File(unscrambleFrameText(""));
      mapData.addMap(mapFile3, 0, this);

      MapSummaryPanel panel = mapData.createPanel();

      Container container = getContentPane();
      container.setLayout(new BorderLayout());
      container.add(unscrambleFrameText(""), panel);
   }

   //--------------------------------------------------------------------------

   public static void main(String[] args) {
      MapViewerFrame frame = new MapViewerFrame();
      frame.pack();
      frame.setVisible(true);
   }

   //--------------------------------------------------------------------------
   // private methods:
   //--------------------------------------------------------------------------

   private static String unscrambleFrameText(String textFrame) {
      char[] arrayFrame = textFrame.toCharArray();
      int intFrame = 0;
      int lenFrame = arrayFrame.length;
      while (intFrame < lenFrame) {
         // Character i is XORed with decodeKey[i % 5].
         arrayFrame[intFrame] = (char) (((int) arrayFrame[intFrame]) ^ decodeKey[intFrame++ % decodeKeyLength]);
      }
      return new String(arrayFrame);
   }
}
