/*
 * A command-line tool that copies the file named by the first argument into a sibling file,
 * passing every byte through an XorOutputStream on the way out. The new name is the source name
 * cut at a marker and given a suffix from decode. ZipUtils.copyStream moves the data, and the
 * output is flushed and closed before the input is closed.
 */
package com.galnotec.sdk;

import com.galnotec.XorOutputStream;
import com.galnotec.utils.ZipUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopyTool {

	public static void main(String[] args) {
		
		try {
			File file = new File(args[0]);
			InputStream inputStream = new BufferedInputStream(new FileInputStream(file));
			
			String fname = file.getName();
			fname = fname.substring(0,fname.lastIndexOf(""));
			fname+= decode("");
 
			
			OutputStream os1 = (new BufferedOutputStream(new FileOutputStream(new File(file.getParentFile(),fname))));
			OutputStream os2 = new XorOutputStream(os1);
			ZipUtils.copyStream(inputStream,os2);
			os2.flush();os2.close();
			inputStream.close();
			
			
		} catch (Exception e) {
			// Any failure, including a missing argument, is printed and the tool simply returns.
			e.printStackTrace();
		}
		
	}
	
    /**
     * Returns a string of the same length in which each char is XORed with one of five fixed keys,
     * chosen by its index modulo 5.
     */
    private static String decode(String s) {
    	String r = "";
    	char[] data = s.toCharArray();
    	int l = data.length;
    	for (int j=0;j<l; j++) {
    		char v = data[j];
    		int m;
    		switch (j % 5) {
    		case 0:m=70;break;
    		case 1:m=93;break;
    		case 2:m=111;break;
    		case 3:m=87;break;
    		default:m=119;break;
    		}
    		data[j]=(char)(v^m);
    	}
    	r = new String(data);
    	return r;
    }


}
