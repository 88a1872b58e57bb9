/*
 * A command-line packer. main reads an input directory and an output file from flag/value pairs
 * and checks that the output name ends with a required suffix. It then zips the directory with
 * ZipUtils into a ZipOutputStream. That stream sits on an XorOutputStream, so every byte of the
 * archive passes through the XOR stream before reaching the buffered file stream.
 */
package com.galnotec.sdk;

import com.galnotec.XorOutputStream;
import com.galnotec.utils.ZipUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.JFrame;

public class ZipPacker extends JFrame {

	// Archives the directory as a zip written through an XorOutputStream.
	private static void zipFiles(File inputDir,File outputZip) {
		
        try {
        
            // Create the ZIP file
        	
        	OutputStream os1 = new BufferedOutputStream(new FileOutputStream(outputZip));
        	// The layer order matters: zip entries are formed first, and their bytes are then
        	// XORed on the way to the file.
        	OutputStream os2 = new XorOutputStream(os1);
        	ZipOutputStream out = new ZipOutputStream(os2);
 
            ZipUtils.addDirectoryToZip(inputDir,inputDir,out);
            // Complete the ZIP file
            out.flush();out.close();
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
	}
	
	public static void main(String[] args) {
	
		File inputDir = null;
		File outputFile = null;
		
		// Each flag takes the following argument as its value. A flag given as the last argument
		// makes args[i+1] throw, and a repeated flag keeps its last value.
		for (int i=0; i<args.length; i++) {
			
			if (args[i].equalsIgnoreCase(decode("")))
				
				inputDir = new File(args[i+1]);
			
			if (args[i].equalsIgnoreCase(decode("")))
				
				outputFile = new File(args[i+1]);
		}
		
		// The suffix check runs first, so a bad output name is reported even when the input
		// directory is missing. Both error paths print a message and exit with status 0.
		if (outputFile!=null && !outputFile.getName().endsWith(decode(""))) {
			
			System.out.println(decode(""));
			System.exit(0);
						
		} else if (outputFile==null || inputDir==null) {
			
			System.out.println(decode(""));
			System.exit(0);
			
		} else {
			
		  zipFiles(inputDir,outputFile);
			
		}
		
	}	
	
    /**
     * Each char is XORed with one of five keys picked by its index modulo 5.
     */
    private static String decode(String s) {
    	String r = "";
    	char[] data = s.toCharArray();
    	int l = data.length;
    	for (int j=0;j<l; j++) {
    		char v = data[j];
    		int m;
    		switch (j % 5) {
    		case 0:m=10;break;
    		case 1:m=94;break;
    		case 2:m=25;break;
    		case 3:m=114;break;
    		default:m=26;break;
    		}
    		data[j]=(char)(v^m);
    	}
    	r = new String(data);
    	return r;
    }

	
}
