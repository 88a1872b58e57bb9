package com.galnotec.gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.net.URI;
import java.util.List;
import java.util.Scanner;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class FileDropHandler extends TransferHandler {

   private final String mimeSubType = decode("");
   final WF owner;

   public FileDropHandler( WF owner) {
      this.owner = owner;
   }

   /**
    * importData() will be called if canImport() returns true. Extracts the List that contains File's via the
    * DataFlavor.javaFileListFlavor, or builds it from a list of URIs, and opens each file found in that List.
    */
   @Override
   public boolean importData( JComponent comp, Transferable t ) {
         List<File> files = null;
         try {
            DataFlavor[] flavors = t.getTransferDataFlavors();
            for( int i = 0; i< flavors.length; i++) {

               DataFlavor flavor = flavors[i];
               Object transferData = t.getTransferData( flavor );

               // list of files
               if( DataFlavor.javaFileListFlavor.equals( flavor ) ) {
                  files = (List<File>) t.getTransferData( DataFlavor.javaFileListFlavor );

                  // text with one URI per line
               } else if( decode("").equals( flavor.getSubType() ) && transferData instanceof String) {
                  String transferText = (String) transferData;
                  Scanner scanner = new Scanner( transferText.trim() );
                  files = new Vector<File>();
                  while( scanner.hasNextLine() ) {
                     URI nextUri = new URI( scanner.nextLine() );
                     files.add( new File( nextUri ) );
                  }
               }
            }
         } catch( Exception e ) {
            e.printStackTrace();
            return false;
         }
         if( files == null ) {
            return false;
         }
         for( File file : files ) {
           WF.mainFrame.loadProject(file, null );
         }
         return true;
   }

   /**
    * This is where we tell the JVM what DataFlavors we can import. See importData() for how the DataFlavor is
    * used.
    */
   @Override
   public boolean canImport( JComponent comp, DataFlavor flavors[] ) {
      for( int i = 0; i < flavors.length; i++ ) {
         DataFlavor flavor = flavors[ i ];
         if( flavor.equals( DataFlavor.javaFileListFlavor ) ) return true;
         if( decode("").equals( flavor.getSubType() ) ) return true;
      }
      return false;
   }
    
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for( int i = 0; i < chars.length; i++ ) {
            int key;
            switch( i % 5 ) {
                case 0: key = 98; break;
                case 1: key = 99; break;
                case 2: key = 1; break;
                case 3: key = 4; break;
                default: key = 46; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
