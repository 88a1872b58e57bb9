/*
 * Formats a length in meters as metric text in meters, centimeters or millimeters, with a fixed
 * number of decimals and a comma as the decimal separator. format(double, ...) passes the value to
 * formatMetric and returns this instance's single buffer, cleared at each call; the long overload
 * and parse return null.
 */
package wobs.scene3d.player;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

public class MetricFormat extends NumberFormat {

	private StringBuffer buffer = new StringBuffer();
	/**
	 * threshold is in centimeters and smallThreshold in millimeters; each is compared with the
	 * value already rounded in that unit.
	 */
	private final double smallThreshold;
	private final double threshold;
	int decimals = 1;


	public MetricFormat(final int decimals, final double threshold, final double smallThreshold) {
		
		this.decimals = decimals;
		this.threshold = threshold;
		this.smallThreshold = smallThreshold;
	}

	
	/**
	 * One decimal, and meters from 100 cm. coarse sets the small threshold to 0, so shorter
	 * nonnegative values are shown in centimeters; otherwise values below 1000 mm are shown in
	 * millimeters.
	 */
	public MetricFormat(boolean coarse) { this(1, 100, coarse ? 0 : 1000); }

	
	private double roundTo(final double number, final int decimals) {
		
	    final double scale = Math.pow(10, decimals);
	    // Example: 1.26 with 1 decimal gives 12.6, rounded to 13, so 1.3.
	    return Math.round(number * scale) / scale;
	}
	

	// picks the unit by the size of the value and uses a decimal comma
	private String formatMetric(final double meters) {

		String temp = null;

		// Example with MetricFormat(false): 2.34 m is 234 cm, at least 100, so it is shown in
		// meters as 2,3; 0.5 m is 50 cm and 500 mm, below both thresholds, so it is shown in
		// millimeters.
		if (roundTo(meters * 100, decimals) >= threshold)
			temp = new StringBuffer().append(roundTo(meters, decimals)).append(decodeString("")).toString();
		else if (roundTo(meters * 1000, decimals) >= smallThreshold)
			temp = new StringBuffer().append(roundTo(meters * 100, decimals)).append(decodeString("")).toString();
		else
			temp = new StringBuffer().append(roundTo(meters * 1000, decimals)).append(decodeString("")).toString();
		// The text of a double uses a point, which becomes a comma here.
		return temp.replace('.', ',');
	}
	

	public StringBuffer format(final double number, final StringBuffer toAppendTo, final FieldPosition pos) {
		
		buffer.setLength(0);
		buffer.append(formatMetric(number));
		return buffer;
    }


	public StringBuffer format(final long number, final StringBuffer toAppendTo, final FieldPosition pos) { return null; }
	
	
	public Number parse(final String source, final ParsePosition parsePosition) { return null; }

	
	// XOR-decodes an obfuscated string with a five-character key
	private static String decodeString(final String s) {
	
        final char aKeys[] = new char[] {
        	':', 'j', 'c', 'j', '\u001e'
        };
        final char[] aChars = s.toCharArray();
        
        for (int i = 0, n = aChars.length; i < n ; i++) {
	        final char cKey = aKeys[i % aKeys.length];
	        aChars[i] = (char)(aChars[i] ^ cKey);
        }
        return new String(aChars);
    }
}
