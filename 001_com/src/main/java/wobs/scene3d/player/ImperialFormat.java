/*
 * Formats a length given in meters as imperial text. Lengths at or above a threshold in inches
 * become feet and inches; shorter ones become inches with one decimal. Only format(double, ...)
 * produces output, written into this instance's single buffer, which is cleared at each call.
 */
package wobs.scene3d.player;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

public class ImperialFormat extends NumberFormat {
	
	private StringBuffer buffer = new StringBuffer();
	/**
	 * Compared with the length in inches rounded to a tenth; the default of 12 is one foot.
	 */
	private final double feetThreshold;
	private final int precision = 1;

	
	public ImperialFormat(final double feetThreshold) { this.feetThreshold = feetThreshold; }
	
	public ImperialFormat() { this(12); }
	
	
	// 39.3700787 inches per meter
	private String formatFeetInches(final double meters) {
		
		// Whole inches split into feet and the remainder: 1 m is 39.37 inches, rounded to 39,
		// giving 3 and 3.
		final int inches = (int)Math.round(meters * 39.3700787);
		return new StringBuffer().append(inches / 12).append("").append(
			inches % 12).append("").toString();
	}

	
	private double roundToTenth(final double meters) {
		
		// Converts to inches and rounds to precision decimals: 0.1 m is 3.937 inches, which
		// becomes 3.9.
		final double temp = meters * 39.3700787;
		final double scale = Math.pow(10, precision);
		return Math.round(temp * scale) / scale;
	}

	
	private String formatInches(final double meters) {

		final double inches = (int)Math.round(meters * 39.3700787 * 10) / 10.0;
		return new StringBuffer().append(roundToTenth(meters)).append(decodeString("")).toString();
	}

	
	public StringBuffer format(final double number, final StringBuffer toAppendTo,
    	final FieldPosition pos) {
		
		// toAppendTo and pos are not used.
		buffer.setLength(0);
		if (roundToTenth(number) >= feetThreshold)
			buffer.append(String.valueOf(formatFeetInches(number)));
		else
			buffer.append(String.valueOf(formatInches(number)));
		return buffer;
    }

	
	/**
	 * Long values and parsing are not handled; both methods return null.
	 */
	public StringBuffer format(final long number, final StringBuffer toAppendTo, final FieldPosition pos) { return null; }
	
	
	public Number parse(final String source, final ParsePosition parsePosition) { return null; }

	
	// XOR-decodes an obfuscated string with a five-character key
	private static String decodeString(final String s) {

        final char aKeys[] = new char[] {
        	'\n', '!', 'O', '&', 'j'
        };
        final char[] aChars = s.toCharArray();
        
        for (int i = 0, n = aChars.length; i < n ; i++) {
	        final char cKey = aKeys[i % aKeys.length];
	        aChars[i] = (char)(aChars[i] ^ cKey);
        }
        return new String(aChars);
    }
}
