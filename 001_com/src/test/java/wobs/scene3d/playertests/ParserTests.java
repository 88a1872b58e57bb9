/*
 * Checks Parser's static path helpers: getFileName and getDirectory each get a series of inputs,
 * and their results are compared with expected strings, most of which pass through the private
 * decodeString helper before the assertion.
 */
package wobs.scene3d.playertests;

import java.io.File;

import junit.framework.Assert;
import junit.framework.TestCase;

import wobs.scene3d.player.Parser;

public class ParserTests extends TestCase {

	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testNothingFirst() throws Exception {
	}

	public void testNothingSecond() throws Exception {
	}
	
	public void testParserA() {
		// Empty input must give an empty file name, with no exception.
		Assert.assertEquals("", Parser.getFileName(""));		
		Assert.assertEquals(decodeString(""), Parser.getFileName(decodeString("")));		
		Assert.assertEquals(decodeString(""), Parser.getFileName(decodeString("")));		
		Assert.assertEquals(decodeString(""), Parser.getFileName(decodeString("")));		

		Assert.assertEquals(decodeString(""), Parser.getFileName(File.separator+decodeString("")));		
		Assert.assertEquals(decodeString(""), Parser.getFileName(decodeString("")));		
		Assert.assertEquals(decodeString(""), Parser.getFileName(decodeString("")));		
		Assert.assertEquals(decodeString(""), Parser.getFileName(decodeString("")));
		Assert.assertEquals(decodeString(""), Parser.getFileName(decodeString("")));
		Assert.assertEquals(decodeString(""), Parser.getFileName(decodeString("")));
		Assert.assertEquals(decodeString(""), Parser.getFileName(decodeString("")));		
	}

	public void testParserB() {
		// The directory counterpart of the empty case: an empty path gives an empty directory.
		Assert.assertEquals("", Parser.getDirectory(""));		
		Assert.assertEquals("", Parser.getDirectory(decodeString("")));		
		Assert.assertEquals("", Parser.getDirectory(decodeString("")));		
		Assert.assertEquals("", Parser.getDirectory(decodeString("")));		
		// Here the expected directory is exactly File.separator, so a leading platform separator
		// is kept in the returned directory rather than dropped.
		Assert.assertEquals(File.separator, Parser.getDirectory(File.separator+decodeString("")));		
		Assert.assertEquals(decodeString(""), Parser.getDirectory(decodeString("")));
		Assert.assertEquals(decodeString(""), Parser.getDirectory(decodeString("")));		
		Assert.assertEquals(decodeString(""), Parser.getDirectory(decodeString("")));
	}

	/**
	 * XORs each character with one of five key characters chosen by its index mod 5; XOR with a
	 * fixed key is its own inverse, so the same call both encodes and decodes.
	 */
	private static String decodeString(String str) {
		char[] charr = str.toCharArray();
		int len = charr.length;
		for (int j = 0; j < len; j++)
			charr[j] ^= 
				(j % 5) == 3 ? '>' : (j % 5) == 4 ? '\031' : (j % 5) == 1 ? 'w' : (j % 5) == 2 ? '\037' : (j % 5) == 0 ? ',' : 0;
		return new String(charr);
	}
}
