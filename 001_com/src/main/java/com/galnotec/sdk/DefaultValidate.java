/*
 * Checks a serial against a form rebuilt from its own numeric fields. The two parsed numbers seed
 * a Random, and the serial passes only if it equals, ignoring case, the padded numbers followed by
 * a base-18 rendering of the random value.
 */
package com.galnotec.sdk;

import java.util.Random;

public class DefaultValidate {

public static boolean validateSerialNumber(String serial, int code) {
	
    try {
		if (serial.trim().length() !=31 ) return false;
		int part1 = Integer.parseInt(serial.substring(0,8));
		// Characters 9 to 13 must equal the caller's code. A non-numeric field throws, which is
		// caught, so the method returns false.
		int part2 = Integer.parseInt(serial.substring(9,14));
		
		
		if (part2!=code) return false;
		
		// process parts
		String p1 = ""+decode("")+part1;
		
		p1 = p1.substring(p1.length()-8);
		String p2 = ""+decode("")+part2;
		p2 = p2.substring(p2.length()-5);
		// generate another part
		Random random = new Random(part2 * 123456789l + part1);
		String p3 = ""+decode("")+((Long.toString(Math.abs(random.nextLong()),18)).toUpperCase());
		p3 = p3.substring(p3.length()-16);
		if ( serial.equalsIgnoreCase(p1 + ""+p2+""+p3)) return true;
		
		
    } catch (Exception e) {
    	// just eat it..
    }
    
    return false;
}

    private static String decode(String s) {
    	String r = "";
    	char[] data = s.toCharArray();
    	int l = data.length;
    	for (int i=0;i<l; i++) {
    		char v = data[i];
    		int j;
    		switch (i % 5) {
    		case 0:j=22;break;
    		case 1:j=99;break;
    		case 2:j=39;break;
    		case 3:j=7;break;
    		default:j=67;break;
    		}
    		data[i]=(char)(v^j);
    	}
    	r = new String(data);
    	return r;
    }

}
