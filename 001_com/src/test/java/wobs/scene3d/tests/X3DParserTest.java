/*
 * Golden-output test for X3DParser. testParseAndPrint joins four path segments into a file URL,
 * parses it with TestBrowser as the browser and prints the scene tree into an in-memory stream. It
 * writes that text to a file, then asserts it equals the contents read back from a file. The three
 * numbered test methods have no body.
 */
package wobs.scene3d.tests;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import junit.framework.TestCase;

import wobs.scene3d.io.X3DParser;
import wobs.scene3d.nodes.NodeUtils$Print;
import wobs.scene3d.player.X3DScene;
import wobs.scene3d.playertests.TestBrowser;
import wobs.scene3d.util.Utils;

public class X3DParserTest extends TestCase {

	/*
	 * (non-Javadoc)
	 * 
	 * @see junit.framework.TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		super.setUp();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see junit.framework.TestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testFirst() throws Exception {
	}

	public void testSecond() throws Exception {
	}

	public void testThird() throws Exception {
	}

	public void testParseAndPrint() throws Exception {
		// The segments are joined with the platform separator and converted with File.toURL, which
		// the parser takes in place of a stream.
		X3DScene scene = X3DParser.parse((new File(decode("") + File.separator + decode("") + File.separator + decode("") + File.separator
				+ decode("")).toURL()), false, false, new TestBrowser());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		boolean useTexcoords = false, normals = false;
		// false is passed for useTexcoords and normals, and the output goes to memory so it can be
		// compared as one string.
		NodeUtils$Print.printNode("", scene, new PrintStream(baos), useTexcoords, normals, true);
		String tested = baos.toString();
		// The printout is saved before the assertion, so it can be inspected even when the
		// comparison fails.
		Utils.writeFile(decode(""), tested);
		assertEquals(Utils.readFile(decode("")), tested);
	}

	// Decodes an obfuscated string literal.
	private static String decode(String x) {
		// XORs each character with one of five keys chosen by index mod 5; indexes 0 and 2 both
		// use 39.
		char[] chars = x.toCharArray();
		int n = chars.length;
		for (int i = 0; i < n; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 39;
				break;
			case 1:
				key = 81;
				break;
			case 2:
				key = 39;
				break;
			case 3:
				key = 88;
				break;
			default:
				key = 72;
				break;
			}
			chars[i] ^= key;
		}

		return new String(chars);
	}

}
