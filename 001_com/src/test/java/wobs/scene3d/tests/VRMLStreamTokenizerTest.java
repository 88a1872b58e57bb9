/*
 * Exercises tokenizing. testTokenizer prints tokens from java.io.StreamTokenizer and three tokens
 * from VRMLStreamTokenizer without asserting anything. testUnterminatedQuoteEndsAtEndOfInput feeds
 * an opening quote followed by abc through a stream subclass that counts reads hitting end of
 * input. It expects the token abc, then null.
 */
package wobs.scene3d.tests;

import java.io.ByteArrayInputStream;
import java.io.StreamTokenizer;
import java.io.StringReader;

import junit.framework.TestCase;

import wobs.scene3d.io.VRMLStreamTokenizer;

public class VRMLStreamTokenizerTest extends TestCase {

	/*
	 * (non-Javadoc)
	 * 
	 * @see junit.framework.TestCase#setUp()
	 */
	@Override
	public void setUp() throws Exception {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see junit.framework.TestCase#tearDown()
	 */
	@Override
	public void tearDown() throws Exception {
	}

	public void testTokenizer() throws Exception {
		System.out.println("");
		StreamTokenizer stok = new StreamTokenizer(new StringReader(decode("")));
		// Making digits, '.' and '-' ordinary stops StreamTokenizer from parsing numbers, so each
		// of these characters comes back as its own token type instead of TT_NUMBER.
		stok.ordinaryChars('0', '9');
		stok.ordinaryChar('.');
		stok.ordinaryChar('-');
		// nextToken returns the token type as an int; sval and nval hold the word or number for
		// that token.
		System.out.println(stok.nextToken() + " " + stok.sval + decode("") + stok.nval);

		VRMLStreamTokenizer stok2 = new VRMLStreamTokenizer(new ByteArrayInputStream(decode("")
				.getBytes()));
		System.out.println(stok2.nextToken() + " ");
		System.out.println(stok2.nextToken() + " ");
		System.out.println(stok2.nextToken() + " ");
	}

	public void testUnterminatedQuoteEndsAtEndOfInput() {
		final int[] endReads = { 0 };
		VRMLStreamTokenizer tok = new VRMLStreamTokenizer(new ByteArrayInputStream("\"abc".getBytes()) {
			public synchronized int read() {
				int c = super.read();
				if (c < 0)
					assertTrue("keeps reading past the end", ++endReads[0] < 10);
				return c;
			}
		});
		assertEquals("abc", tok.nextToken());
		// Once the partial token has been returned, the next call must report the end with null.
		assertNull(tok.nextToken());
	}

	// Decodes an obfuscated string literal.
	private static String decode(String x) {
		// XORs each character with one of five keys chosen by index mod 5, e.g. index 1 uses 56.
		char[] chars = x.toCharArray();
		for (int i = 0, n = chars.length; i < n; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 120;
				break;
			case 1:
				key = 56;
				break;
			case 2:
				key = 41;
				break;
			case 3:
				key = 84;
				break;
			default:
				key = 78;
				break;
			}
			chars[i] ^= key;
		}

		return new String(chars);
	}

}
