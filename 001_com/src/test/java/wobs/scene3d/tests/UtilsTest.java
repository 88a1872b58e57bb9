/*
 * JUnit 3 test of Utils.stripExtension. testFirst checks that an empty name comes back empty. It
 * then compares the result for nine further inputs against expected strings, and each input and
 * expected value is built at run time by the local decode helper. setUp and tearDown only delegate
 * to TestCase.
 */
package wobs.scene3d.tests;

import junit.framework.TestCase;

import wobs.scene3d.util.Utils;

public class UtilsTest extends TestCase {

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

	/*
	 * Test method for
	 * 'wobs.scene3d.util.Utils.stripExtension(String)'
	 */
	public void testFirst() throws Exception {
		assertEquals("", Utils.stripExtension(""));
		assertEquals("", Utils.stripExtension(decode("")));
		assertEquals(decode(""), Utils.stripExtension(decode("")));
		assertEquals(decode(""), Utils.stripExtension(decode("")));
		assertEquals(decode(""), Utils.stripExtension(decode("")));
		assertEquals(decode(""), Utils.stripExtension(decode("")));
		assertEquals(decode(""), Utils.stripExtension(decode("")));
		assertEquals(decode(""), Utils.stripExtension(decode("")));
		assertEquals(decode(""), Utils.stripExtension(decode("")));
		assertEquals(decode(""), Utils.stripExtension(decode("")));
	}

	// Decodes an obfuscated string literal.
	private static String decode(String x) {
		// XORs each character with one of five keys chosen by index mod 5, e.g. index 3 uses 113.
		// These keys differ from those in the other classes, so each class can only read its own
		// strings.
		char[] chars = x.toCharArray();
		for (int i = 0, n = chars.length; i < n; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 21;
				break;
			case 1:
				key = 114;
				break;
			case 2:
				key = 33;
				break;
			case 3:
				key = 113;
				break;
			default:
				key = 25;
				break;
			}
			chars[i] ^= key;
		}

		return new String(chars);
	}
}
