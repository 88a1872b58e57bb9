/*
 * Tests the static fixed-point helpers of Point3D_fp: two multiplication variants, signed
 * division, a reciprocal exposed as fixedSqrt, a ceiling, and transformPoint writing into a
 * Vertex3D_fp. Most checks multiply a raw int result by 3.0517578E-5F, which is 1/32768, to turn
 * it into a float. That value is then compared with a double reference within a relative tolerance
 * that has an absolute floor. The stress tests call a helper for almost every positive int and
 * discard the results, so they fail only if a call throws. The tests share no fields, and
 * xorDecode is used only to build assertion messages and console output.
 */
package wobs.scene3d.playertests;

import junit.framework.TestCase;

import wobs.scene3d.player.Point3D_fp;
import wobs.scene3d.player.Vertex3D_fp;

public class Point3D_fpTest extends TestCase {

	/**
	 * Character position modulo 5 picks the key: position 7 uses the third key and position 10
	 * wraps back to the first. The result has the same length as the input. Because XOR is its own
	 * inverse, running the output through this method again returns the original string.
	 */
	private static String xorDecode(String base64Like) {
		char[] c = base64Like.toCharArray();
		int l=c.length;
		for (int i=0; i<l; ++i) {
			//XOR each character with a repeating five-value key
			int key=0;
			// Position modulo 5 is always 0 to 4, so exactly one case sets the key and the initial
			// 0 is always overwritten.
			switch (i%5) {
				case 0:
					key = 'd';
					break;
				case 1:
					key = 'q';
					break;
				case 2:
					key = ',';
					break;
				case 3:
					key = '\'';
					break;
				case 4:
					key = '/';
					break;
			}
			// The XOR yields an int, and the cast back to char keeps its low 16 bits.
			c[i]=(char)(c[i]^key);
		}
		return new String(c);
    }

	/**
	 * Requires fixedMul(x, a) to be close to x*a/32768 for all four sign combinations of each base
	 * value. Each loop value a is tried against all sixteen bases. The loop runs through nearly
	 * every non-negative int, so the test is long-running.
	 */
	public void testMultiply() throws Exception {
		final int B0 = 0;
		final int B1 = 1;
		final int B2 = 13;
		final int B3 = 2345;
		final int B4 = 12349;
		final int B5 = 32768;
		final int B6 = 51708;
		final int B7 = 65535;
		final int B8 = 65536;
		final int B9 = 145677;
		final int B10 = 2368124;
		final int B11 = 48192384;
		final int B12 = 923151347;
		final int B13 = 1283923858;
		final int B14 = 2141273492;
		final int B15 = Integer.MAX_VALUE;
		
		// For a = 32768 and base 65536, mult is 2^-15 and the reference is 2.0. fixedMul must then
		// return about 65536, which scales back to 2.0.
		for (int a=0; a<Integer.MAX_VALUE; ++a) {
			//loop value scaled twice by the fixed-point unit, computed in float
			double mult = a*3.0517578E-5F*3.0517578E-5F;

			// The guard keeps only cases whose reference stays below 32768, so the raw result
			// stays below 2^30. For Integer.MAX_VALUE this holds only while a is below about
			// 16384. For bases 0 and 1 it holds for every a.
			if (mult*B15<32768d) {	
				{				
					// The tolerance is 0.01% of the reference, with a floor of 0.0001 for small
					// results. The magnitude is the same for every sign, and only the expected
					// sign flips when exactly one operand is negated.
					assertEquals(mult*B15, Point3D_fp.fixedMul(B15, a)*3.0517578E-5F, Math.max(B15*mult*.0001d, .0001d));
					assertEquals(-mult*B15, Point3D_fp.fixedMul(-B15, a)*3.0517578E-5F, Math.max(B15*mult*.0001d, .0001d));
					assertEquals(-mult*B15, Point3D_fp.fixedMul(B15, -a)*3.0517578E-5F, Math.max(B15*mult*.0001d, .0001d));
					assertEquals(mult*B15, Point3D_fp.fixedMul(-B15, -a)*3.0517578E-5F, Math.max(B15*mult*.0001d, .0001d));					
				}
			}

			if (mult*B14<32768d) {	
				{				
					assertEquals(mult*B14, Point3D_fp.fixedMul(B14, a)*3.0517578E-5F, Math.max(B14*mult*.0001d, .0001d));
					assertEquals(-mult*B14, Point3D_fp.fixedMul(-B14, a)*3.0517578E-5F, Math.max(B14*mult*.0001d, .0001d));
					assertEquals(-mult*B14, Point3D_fp.fixedMul(B14, -a)*3.0517578E-5F, Math.max(B14*mult*.0001d, .0001d));
					assertEquals(mult*B14, Point3D_fp.fixedMul(-B14, -a)*3.0517578E-5F, Math.max(B14*mult*.0001d, .0001d));					
				}
			}

			if (mult*B13<32768d) {	
				{				
					assertEquals(mult*B13, Point3D_fp.fixedMul(B13, a)*3.0517578E-5F, Math.max(B13*mult*.0001d, .0001d));
					assertEquals(-mult*B13, Point3D_fp.fixedMul(-B13, a)*3.0517578E-5F, Math.max(B13*mult*.0001d, .0001d));
					assertEquals(-mult*B13, Point3D_fp.fixedMul(B13, -a)*3.0517578E-5F, Math.max(B13*mult*.0001d, .0001d));
					assertEquals(mult*B13, Point3D_fp.fixedMul(-B13, -a)*3.0517578E-5F, Math.max(B13*mult*.0001d, .0001d));					
				}
			}

			if (mult*B12<32768d) {	
				{				
					assertEquals(mult*B12, Point3D_fp.fixedMul(B12, a)*3.0517578E-5F, Math.max(B12*mult*.0001d, .0001d));
					assertEquals(-mult*B12, Point3D_fp.fixedMul(-B12, a)*3.0517578E-5F, Math.max(B12*mult*.0001d, .0001d));
					assertEquals(-mult*B12, Point3D_fp.fixedMul(B12, -a)*3.0517578E-5F, Math.max(B12*mult*.0001d, .0001d));
					assertEquals(mult*B12, Point3D_fp.fixedMul(-B12, -a)*3.0517578E-5F, Math.max(B12*mult*.0001d, .0001d));					
				}
			}

			if (mult*B11<32768d) {	
				{				
					assertEquals(mult*B11, Point3D_fp.fixedMul(B11, a)*3.0517578E-5F, Math.max(B11*mult*.0001d, .0001d));
					assertEquals(-mult*B11, Point3D_fp.fixedMul(-B11, a)*3.0517578E-5F, Math.max(B11*mult*.0001d, .0001d));
					assertEquals(-mult*B11, Point3D_fp.fixedMul(B11, -a)*3.0517578E-5F, Math.max(B11*mult*.0001d, .0001d));
					assertEquals(mult*B11, Point3D_fp.fixedMul(-B11, -a)*3.0517578E-5F, Math.max(B11*mult*.0001d, .0001d));					
				}
			}

			if (mult*B10<32768d) {
				{				
					assertEquals(mult*B10, Point3D_fp.fixedMul(B10, a)*3.0517578E-5F, Math.max(B10*mult*.0001d, .0001d));
					assertEquals(-mult*B10, Point3D_fp.fixedMul(-B10, a)*3.0517578E-5F, Math.max(B10*mult*.0001d, .0001d));
					assertEquals(-mult*B10, Point3D_fp.fixedMul(B10, -a)*3.0517578E-5F, Math.max(B10*mult*.0001d, .0001d));
					assertEquals(mult*B10, Point3D_fp.fixedMul(-B10, -a)*3.0517578E-5F, Math.max(B10*mult*.0001d, .0001d));					
				}
			}

			if (mult*B9<32768d) {	
				{				
					assertEquals(mult*B9, Point3D_fp.fixedMul(B9, a)*3.0517578E-5F, Math.max(B9*mult*.0001d, .0001d));
					assertEquals(-mult*B9, Point3D_fp.fixedMul(-B9, a)*3.0517578E-5F, Math.max(B9*mult*.0001d, .0001d));
					assertEquals(-mult*B9, Point3D_fp.fixedMul(B9, -a)*3.0517578E-5F, Math.max(B9*mult*.0001d, .0001d));
					assertEquals(mult*B9, Point3D_fp.fixedMul(-B9, -a)*3.0517578E-5F, Math.max(B9*mult*.0001d, .0001d));					
				}
			}

			if (mult*B8<32768d) {
				{				
					assertEquals(mult*B8, Point3D_fp.fixedMul(B8, a)*3.0517578E-5F, Math.max(B8*mult*.0001d, .0001d));
					assertEquals(-mult*B8, Point3D_fp.fixedMul(-B8, a)*3.0517578E-5F, Math.max(B8*mult*.0001d, .0001d));
					assertEquals(-mult*B8, Point3D_fp.fixedMul(B8, -a)*3.0517578E-5F, Math.max(B8*mult*.0001d, .0001d));
					assertEquals(mult*B8, Point3D_fp.fixedMul(-B8, -a)*3.0517578E-5F, Math.max(B8*mult*.0001d, .0001d));					
				}
			}

			if (mult*B7<32768d) {
				{				
					assertEquals(mult*B7, Point3D_fp.fixedMul(B7, a)*3.0517578E-5F, Math.max(B7*mult*.0001d, .0001d));
					assertEquals(-mult*B7, Point3D_fp.fixedMul(-B7, a)*3.0517578E-5F, Math.max(B7*mult*.0001d, .0001d));
					assertEquals(-mult*B7, Point3D_fp.fixedMul(B7, -a)*3.0517578E-5F, Math.max(B7*mult*.0001d, .0001d));
					assertEquals(mult*B7, Point3D_fp.fixedMul(-B7, -a)*3.0517578E-5F, Math.max(B7*mult*.0001d, .0001d));					
				}
			}

			if (mult*B6<32768d) {
				{				
					assertEquals(mult*B6, Point3D_fp.fixedMul(B6, a)*3.0517578E-5F, Math.max(B6*mult*.0001d, .0001d));
					assertEquals(-mult*B6, Point3D_fp.fixedMul(-B6, a)*3.0517578E-5F, Math.max(B6*mult*.0001d, .0001d));
					assertEquals(-mult*B6, Point3D_fp.fixedMul(B6, -a)*3.0517578E-5F, Math.max(B6*mult*.0001d, .0001d));
					assertEquals(mult*B6, Point3D_fp.fixedMul(-B6, -a)*3.0517578E-5F, Math.max(B6*mult*.0001d, .0001d));					
				}
			}

			if (mult*B5<32768d) {
				{				
					assertEquals(mult*B5, Point3D_fp.fixedMul(B5, a)*3.0517578E-5F, Math.max(B5*mult*.0001d, .0001d));
					assertEquals(-mult*B5, Point3D_fp.fixedMul(-B5, a)*3.0517578E-5F, Math.max(B5*mult*.0001d, .0001d));
					assertEquals(-mult*B5, Point3D_fp.fixedMul(B5, -a)*3.0517578E-5F, Math.max(B5*mult*.0001d, .0001d));
					assertEquals(mult*B5, Point3D_fp.fixedMul(-B5, -a)*3.0517578E-5F, Math.max(B5*mult*.0001d, .0001d));					
				}
			}

			if (mult*B4<32768d) {	
				{
					assertEquals(mult*B4, Point3D_fp.fixedMul(B4, a)*3.0517578E-5F, Math.max(B4*mult*.0001d, .0001d));
					assertEquals(-mult*B4, Point3D_fp.fixedMul(-B4, a)*3.0517578E-5F, Math.max(B4*mult*.0001d, .0001d));
					assertEquals(-mult*B4, Point3D_fp.fixedMul(B4, -a)*3.0517578E-5F, Math.max(B4*mult*.0001d, .0001d));
					assertEquals(mult*B4, Point3D_fp.fixedMul(-B4, -a)*3.0517578E-5F, Math.max(B4*mult*.0001d, .0001d));					
				}
			}

			if (mult*B3<32768d) {
				{				
					assertEquals(mult*B3, Point3D_fp.fixedMul(B3, a)*3.0517578E-5F, Math.max(B3*mult*.0001d, .0001d));
					assertEquals(-mult*B3, Point3D_fp.fixedMul(-B3, a)*3.0517578E-5F, Math.max(B3*mult*.0001d, .0001d));
					assertEquals(-mult*B3, Point3D_fp.fixedMul(B3, -a)*3.0517578E-5F, Math.max(B3*mult*.0001d, .0001d));
					assertEquals(mult*B3, Point3D_fp.fixedMul(-B3, -a)*3.0517578E-5F, Math.max(B3*mult*.0001d, .0001d));					
				}
			}

			if (mult*B2<32768d) {
				{
					assertEquals(mult*B2, Point3D_fp.fixedMul(B2, a)*3.0517578E-5F, Math.max(B2*mult*.0001d, .0001d));
					assertEquals(-mult*B2, Point3D_fp.fixedMul(-B2, a)*3.0517578E-5F, Math.max(B2*mult*.0001d, .0001d));
					assertEquals(-mult*B2, Point3D_fp.fixedMul(B2, -a)*3.0517578E-5F, Math.max(B2*mult*.0001d, .0001d));
					assertEquals(mult*B2, Point3D_fp.fixedMul(-B2, -a)*3.0517578E-5F, Math.max(B2*mult*.0001d, .0001d));					
				}
			}

			if (mult*B1<32768d) {
				{
					assertEquals(mult*B1, Point3D_fp.fixedMul(B1, a)*3.0517578E-5F, Math.max(B1*mult*.0001d, .0001d));
					assertEquals(-mult*B1, Point3D_fp.fixedMul(-B1, a)*3.0517578E-5F, Math.max(B1*mult*.0001d, .0001d));
					assertEquals(-mult*B1, Point3D_fp.fixedMul(B1, -a)*3.0517578E-5F, Math.max(B1*mult*.0001d, .0001d));
					assertEquals(mult*B1, Point3D_fp.fixedMul(-B1, -a)*3.0517578E-5F, Math.max(B1*mult*.0001d, .0001d));				
				}
			}

			// With base 0, every reference is 0.0 and the floor of 0.0001 is the whole tolerance,
			// so fixedMul must return 0 for either sign of a.
			if (mult*B0<32768d) {
				{
					assertEquals(mult*B0, Point3D_fp.fixedMul(B0, a)*3.0517578E-5F, Math.max(B0*mult*.0001d, .0001d));
					assertEquals(-mult*B0, Point3D_fp.fixedMul(-B0, a)*3.0517578E-5F, Math.max(B0*mult*.0001d, .0001d));
					assertEquals(-mult*B0, Point3D_fp.fixedMul(B0, -a)*3.0517578E-5F, Math.max(B0*mult*.0001d, .0001d));
					assertEquals(mult*B0, Point3D_fp.fixedMul(-B0, -a)*3.0517578E-5F, Math.max(B0*mult*.0001d, .0001d));					
				}		
			}
		}			
	}

	/**
	 * Expects fixedMulLinear(x, a) to be close to x*a/32768 when a lies in [-32768, 32768]. That
	 * range keeps the result's magnitude at or below x for every base, including
	 * Integer.MAX_VALUE.
	 */
	public void testMultiplyByRange() throws Exception {
		final int B0 = 0;
		final int B1 = 1;
		final int B2 = 13;
		final int B3 = 2345;
		final int B4 = 12349;
		final int B5 = 32768;
		final int B6 = 51708;
		final int B7 = 65535;
		final int B8 = 65536;
		final int B9 = 145677;
		final int B10 = 2368124;
		final int B11 = 48192384;
		final int B12 = 923151347;
		final int B13 = 1283923858;
		final int B14 = 2141273492;
		final int B15 = Integer.MAX_VALUE;
		
		// Multiplying by 32768 must return the first operand exactly, with no tolerance. This is
		// checked only for the bases up to 48192384.
		assertEquals(B0, Point3D_fp.fixedMulLinear(B0, 32768));
		assertEquals(B1, Point3D_fp.fixedMulLinear(B1, 32768));
		assertEquals(B2, Point3D_fp.fixedMulLinear(B2, 32768));
		assertEquals(B3, Point3D_fp.fixedMulLinear(B3, 32768));
		assertEquals(B4, Point3D_fp.fixedMulLinear(B4, 32768));
		assertEquals(B5, Point3D_fp.fixedMulLinear(B5, 32768));
		assertEquals(B6, Point3D_fp.fixedMulLinear(B6, 32768));
		assertEquals(B7, Point3D_fp.fixedMulLinear(B7, 32768));
		assertEquals(B8, Point3D_fp.fixedMulLinear(B8, 32768));
		assertEquals(B9, Point3D_fp.fixedMulLinear(B9, 32768));
		assertEquals(B10, Point3D_fp.fixedMulLinear(B10, 32768));
		assertEquals(B11, Point3D_fp.fixedMulLinear(B11, 32768));		
		
		
		// The loop includes a = 32768 itself, so the endpoint is tested against every base.
		for (int a=0; a<=32768; ++a) {

			// The largest value is mult = 2^-15 at a = 32768, which makes each reference equal to
			// its base divided by 32768.
			final double mult = 3.0517578E-5F*a*3.0517578E-5F;
			// The absolute floor here is 0.0002, twice the one in testMultiply. With base 0, the
			// floor is the entire allowance.
			assertEquals(B0*mult, Point3D_fp.fixedMulLinear(B0, a)*3.0517578E-5F, Math.max(B0*mult*.0001, .0002));
			assertEquals(B1*mult, Point3D_fp.fixedMulLinear(B1, a)*3.0517578E-5F, Math.max(B1*mult*.0001, .0002));
			assertEquals(B2*mult, Point3D_fp.fixedMulLinear(B2, a)*3.0517578E-5F, Math.max(B2*mult*.0001, .0002));
			assertEquals(B3*mult, Point3D_fp.fixedMulLinear(B3, a)*3.0517578E-5F, Math.max(B3*mult*.0001, .0002));
			assertEquals(B4*mult, Point3D_fp.fixedMulLinear(B4, a)*3.0517578E-5F, Math.max(B4*mult*.0001, .0002));
			assertEquals(B5*mult, Point3D_fp.fixedMulLinear(B5, a)*3.0517578E-5F, Math.max(B5*mult*.0001, .0002));
			assertEquals(B6*mult, Point3D_fp.fixedMulLinear(B6, a)*3.0517578E-5F, Math.max(B6*mult*.0001, .0002));
			assertEquals(B7*mult, Point3D_fp.fixedMulLinear(B7, a)*3.0517578E-5F, Math.max(B7*mult*.0001, .0002));
			assertEquals(B8*mult, Point3D_fp.fixedMulLinear(B8, a)*3.0517578E-5F, Math.max(B8*mult*.0001, .0002));
			assertEquals(B9*mult, Point3D_fp.fixedMulLinear(B9, a)*3.0517578E-5F, Math.max(B9*mult*.0001, .0002));
			assertEquals(B10*mult, Point3D_fp.fixedMulLinear(B10, a)*3.0517578E-5F, Math.max(B10*mult*.0001, .0002));
			assertEquals(B11*mult, Point3D_fp.fixedMulLinear(B11, a)*3.0517578E-5F, Math.max(B11*mult*.0001, .0002));
			assertEquals(B12*mult, Point3D_fp.fixedMulLinear(B12, a)*3.0517578E-5F, Math.max(B12*mult*.0001, .0002));
			assertEquals(B13*mult, Point3D_fp.fixedMulLinear(B13, a)*3.0517578E-5F, Math.max(B13*mult*.0001, .0002));
			assertEquals(B14*mult, Point3D_fp.fixedMulLinear(B14, a)*3.0517578E-5F, Math.max(B14*mult*.0001, .0002));
			assertEquals(B15*mult, Point3D_fp.fixedMulLinear(B15, a)*3.0517578E-5F, Math.max(B15*mult*.0001, .0002));

			
			// This block negates the first operand and the next negates the second; both expect a
			// negated result. The tolerance is computed from the positive base, so it matches the
			// unnegated case.
			assertEquals(-B0*mult, Point3D_fp.fixedMulLinear(-B0, a)*3.0517578E-5F, Math.max(B0*mult*.0001, .0002));
			assertEquals(-B1*mult, Point3D_fp.fixedMulLinear(-B1, a)*3.0517578E-5F, Math.max(B1*mult*.0001, .0002));
			assertEquals(-B2*mult, Point3D_fp.fixedMulLinear(-B2, a)*3.0517578E-5F, Math.max(B2*mult*.0001, .0002));
			assertEquals(-B3*mult, Point3D_fp.fixedMulLinear(-B3, a)*3.0517578E-5F, Math.max(B3*mult*.0001, .0002));
			assertEquals(-B4*mult, Point3D_fp.fixedMulLinear(-B4, a)*3.0517578E-5F, Math.max(B4*mult*.0001, .0002));
			assertEquals(-B5*mult, Point3D_fp.fixedMulLinear(-B5, a)*3.0517578E-5F, Math.max(B5*mult*.0001, .0002));
			assertEquals(-B6*mult, Point3D_fp.fixedMulLinear(-B6, a)*3.0517578E-5F, Math.max(B6*mult*.0001, .0002));
			assertEquals(-B7*mult, Point3D_fp.fixedMulLinear(-B7, a)*3.0517578E-5F, Math.max(B7*mult*.0001, .0002));
			assertEquals(-B8*mult, Point3D_fp.fixedMulLinear(-B8, a)*3.0517578E-5F, Math.max(B8*mult*.0001, .0002));
			assertEquals(-B9*mult, Point3D_fp.fixedMulLinear(-B9, a)*3.0517578E-5F, Math.max(B9*mult*.0001, .0002));
			assertEquals(-B10*mult, Point3D_fp.fixedMulLinear(-B10, a)*3.0517578E-5F, Math.max(B10*mult*.0001, .0002));
			assertEquals(-B11*mult, Point3D_fp.fixedMulLinear(-B11, a)*3.0517578E-5F, Math.max(B11*mult*.0001, .0002));
			assertEquals(-B12*mult, Point3D_fp.fixedMulLinear(-B12, a)*3.0517578E-5F, Math.max(B12*mult*.0001, .0002));
			assertEquals(-B13*mult, Point3D_fp.fixedMulLinear(-B13, a)*3.0517578E-5F, Math.max(B13*mult*.0001, .0002));
			assertEquals(-B14*mult, Point3D_fp.fixedMulLinear(-B14, a)*3.0517578E-5F, Math.max(B14*mult*.0001, .0002));
			assertEquals(-B15*mult, Point3D_fp.fixedMulLinear(-B15, a)*3.0517578E-5F, Math.max(B15*mult*.0001, .0002));			
			
			assertEquals(-B0*mult, Point3D_fp.fixedMulLinear(B0, -a)*3.0517578E-5F, Math.max(B0*mult*.0001, .0002));
			assertEquals(-B1*mult, Point3D_fp.fixedMulLinear(B1, -a)*3.0517578E-5F, Math.max(B1*mult*.0001, .0002));
			assertEquals(-B2*mult, Point3D_fp.fixedMulLinear(B2, -a)*3.0517578E-5F, Math.max(B2*mult*.0001, .0002));
			assertEquals(-B3*mult, Point3D_fp.fixedMulLinear(B3, -a)*3.0517578E-5F, Math.max(B3*mult*.0001, .0002));
			assertEquals(-B4*mult, Point3D_fp.fixedMulLinear(B4, -a)*3.0517578E-5F, Math.max(B4*mult*.0001, .0002));
			assertEquals(-B5*mult, Point3D_fp.fixedMulLinear(B5, -a)*3.0517578E-5F, Math.max(B5*mult*.0001, .0002));
			assertEquals(-B6*mult, Point3D_fp.fixedMulLinear(B6, -a)*3.0517578E-5F, Math.max(B6*mult*.0001, .0002));
			assertEquals(-B7*mult, Point3D_fp.fixedMulLinear(B7, -a)*3.0517578E-5F, Math.max(B7*mult*.0001, .0002));
			assertEquals(-B8*mult, Point3D_fp.fixedMulLinear(B8, -a)*3.0517578E-5F, Math.max(B8*mult*.0001, .0002));
			assertEquals(-B9*mult, Point3D_fp.fixedMulLinear(B9, -a)*3.0517578E-5F, Math.max(B9*mult*.0001, .0002));
			assertEquals(-B10*mult, Point3D_fp.fixedMulLinear(B10, -a)*3.0517578E-5F, Math.max(B10*mult*.0001, .0002));
			assertEquals(-B11*mult, Point3D_fp.fixedMulLinear(B11, -a)*3.0517578E-5F, Math.max(B11*mult*.0001, .0002));
			assertEquals(-B12*mult, Point3D_fp.fixedMulLinear(B12, -a)*3.0517578E-5F, Math.max(B12*mult*.0001, .0002));
			assertEquals(-B13*mult, Point3D_fp.fixedMulLinear(B13, -a)*3.0517578E-5F, Math.max(B13*mult*.0001, .0002));
			assertEquals(-B14*mult, Point3D_fp.fixedMulLinear(B14, -a)*3.0517578E-5F, Math.max(B14*mult*.0001, .0002));
			assertEquals(-B15*mult, Point3D_fp.fixedMulLinear(B15, -a)*3.0517578E-5F, Math.max(B15*mult*.0001, .0002));
			
			// When both operands are negated the signs cancel, so the expected value equals the
			// positive-operand reference.
			assertEquals(B0*mult, Point3D_fp.fixedMulLinear(-B0, -a)*3.0517578E-5F, Math.max(B0*mult*.0001, .0002));
			assertEquals(B1*mult, Point3D_fp.fixedMulLinear(-B1, -a)*3.0517578E-5F, Math.max(B1*mult*.0001, .0002));
			assertEquals(B2*mult, Point3D_fp.fixedMulLinear(-B2, -a)*3.0517578E-5F, Math.max(B2*mult*.0001, .0002));
			assertEquals(B3*mult, Point3D_fp.fixedMulLinear(-B3, -a)*3.0517578E-5F, Math.max(B3*mult*.0001, .0002));
			assertEquals(B4*mult, Point3D_fp.fixedMulLinear(-B4, -a)*3.0517578E-5F, Math.max(B4*mult*.0001, .0002));
			assertEquals(B5*mult, Point3D_fp.fixedMulLinear(-B5, -a)*3.0517578E-5F, Math.max(B5*mult*.0001, .0002));
			assertEquals(B6*mult, Point3D_fp.fixedMulLinear(-B6, -a)*3.0517578E-5F, Math.max(B6*mult*.0001, .0002));
			assertEquals(B7*mult, Point3D_fp.fixedMulLinear(-B7, -a)*3.0517578E-5F, Math.max(B7*mult*.0001, .0002));
			assertEquals(B8*mult, Point3D_fp.fixedMulLinear(-B8, -a)*3.0517578E-5F, Math.max(B8*mult*.0001, .0002));
			assertEquals(B9*mult, Point3D_fp.fixedMulLinear(-B9, -a)*3.0517578E-5F, Math.max(B9*mult*.0001, .0002));
			assertEquals(B10*mult, Point3D_fp.fixedMulLinear(-B10, -a)*3.0517578E-5F, Math.max(B10*mult*.0001, .0002));
			assertEquals(B11*mult, Point3D_fp.fixedMulLinear(-B11, -a)*3.0517578E-5F, Math.max(B11*mult*.0001, .0002));
			assertEquals(B12*mult, Point3D_fp.fixedMulLinear(-B12, -a)*3.0517578E-5F, Math.max(B12*mult*.0001, .0002));
			assertEquals(B13*mult, Point3D_fp.fixedMulLinear(-B13, -a)*3.0517578E-5F, Math.max(B13*mult*.0001, .0002));
			assertEquals(B14*mult, Point3D_fp.fixedMulLinear(-B14, -a)*3.0517578E-5F, Math.max(B14*mult*.0001, .0002));
			assertEquals(B15*mult, Point3D_fp.fixedMulLinear(-B15, -a)*3.0517578E-5F, Math.max(B15*mult*.0001, .0002));
			
		}
	}
	
	/**
	 * Only fixedMulWide is called, always with 867172 as the first operand, and the other
	 * constants are not read.
	 */
	public void testStressC() throws Exception {

		final int B0 = 0;
		final int B1 = 1;
		final int B2 = 13;
		final int B3 = 2345;
		final int B4 = 12349;
		final int B5 = 867172;	
		
		// The second operand covers 1 up to Integer.MAX_VALUE - 1 with nothing asserted, so only
		// an exception can fail the test.
		for (int a=1; a<Integer.MAX_VALUE; ++a) {
			Point3D_fp.fixedMulWide(B5,a);
		}				
	}
	
	/**
	 * Requires transformPoint, given an empty origin array, to copy the three coordinates
	 * unchanged into the target's x, y and z.
	 */
	public void testFillVertex() throws Exception {
		// Both arrays have length zero, and only origin is passed on.
		int[] origin = new int[] {};
		int[] rotation = new int[] {};
		
		Point3D_fp p1=new Vertex3D_fp();
		
		for (int a=0; a<Integer.MAX_VALUE; ++a) {
			// The coordinates a, a>>1 and a>>2 differ for most a, so a swapped axis would be
			// caught. For example, a = 10 gives 10, 5 and 2.
			Point3D_fp.transformPoint(a,a>>1, a>>2, origin, p1);		
			assertEquals(a,p1.x);
			assertEquals(a>>1,p1.y);
			assertEquals(a>>2, p1.z);
	
			// The identical second call into the same target must give the same values, so the
			// target's earlier contents must not leak into the result.
			Point3D_fp.transformPoint(a, a>>1, a>>2, origin, p1);			
			assertEquals(a,p1.x);
			assertEquals(a>>1,p1.y);
			assertEquals(a>>2, p1.z);
		}
	}
	
	/**
	 * Expects fixedSqrt(d) to return about 2^30/d in raw units, which scales to 32768/d as a
	 * float. The sign of d must be kept, and an input of 0 must give 0.
	 */
	public void testReciprocal() {

		// The divisor is an int, so the compound assignment truncates the sum: 2 becomes 4, then
		// 9, then 21. Each step multiplies the divisor by about 2.4 until it reaches 100000000.
		for (int divisor = 2; divisor<100000000; divisor+=Math.max(1d, divisor*1.4)) { 
			// The message ends with the divisor scaled by 1/32768, so a failure shows which input
			// failed. The expected value simplifies to 32768/divisor; for example, divisor 4 gives
			// 8192.
			assertEquals(new StringBuffer().append(xorDecode(""))
										.append((3.0517578E-5F*divisor))
										.toString(),
										(float)((1f/(3.0517578E-5F*divisor))),
										Point3D_fp.fixedSqrt(divisor)*3.0517578E-5F,
										Math.max(32768f/divisor*.0001d, .00011));			
		}

		//the tolerance loosens as the divisor gets small
		int	divisor = Integer.MAX_VALUE;
		// Every value tried is Integer.MAX_VALUE minus a multiple of 999. That remainder is 280
		// modulo 999, so near zero the values are 280 and then -719, and zero is never passed in.
		while ((divisor-=999)>-Integer.MAX_VALUE) {
			// The relative tolerance drops by a factor of ten at each tier: 10%, 1%, 0.1% and
			// 0.01%. Each tier's floor is 0.11, 0.011, 0.0011 or 0.00011. For a negative divisor
			// the relative term is negative, so the floor alone decides.
			if (Math.abs(divisor)<64) {
				assertEquals(new StringBuffer().append(xorDecode(""))
											.append((3.0517578E-5F*divisor))
											.toString(),
											32768f/divisor,
											Point3D_fp.fixedSqrt(divisor)*3.0517578E-5F,
											Math.max(32768f/divisor*.1d, .11));	
			}
			else if (Math.abs(divisor)<512) {
				assertEquals(new StringBuffer().append(xorDecode(""))
											.append((3.0517578E-5F*divisor))
											.toString(),
											32768f/divisor,
											Point3D_fp.fixedSqrt(divisor)*3.0517578E-5F,
											Math.max(32768f/divisor*.01d, .011));
			}		
			else if (Math.abs(divisor)<8192) {
				assertEquals(new StringBuffer().append(xorDecode(""))
											.append((3.0517578E-5F*divisor))
											.toString(),
											32768f/divisor,
											Point3D_fp.fixedSqrt(divisor)*3.0517578E-5F,
											Math.max(32768f/divisor*.001d, .0011));
			}
			else {
			assertEquals(new StringBuffer().append(xorDecode(""))
										.append((3.0517578E-5F*divisor))
										.toString(),
										32768f/divisor,
										Point3D_fp.fixedSqrt(divisor)*3.0517578E-5F,
										Math.max(32768f/divisor*.0001d, .00011));
			}		
		}
	
		// Zero is handled on its own, and the result must scale to 0 within 0.0001.
		assertEquals(0d, Point3D_fp.fixedSqrt(0)*3.0517578E-5F, .0001d);
		// For divisors 1 to 6 the expected values are the float results of 32768/n: 32768/3 gives
		// 10922.6669921875. A fixed allowance of 0.5 applies to each.
		assertEquals(32768d, Point3D_fp.fixedSqrt(1)*3.0517578E-5F, .5d);
		assertEquals(16384d, Point3D_fp.fixedSqrt(2)*3.0517578E-5F, .5d);
		assertEquals(10922.6669921875, Point3D_fp.fixedSqrt(3)*3.0517578E-5F, .5d);
		assertEquals(8192d, Point3D_fp.fixedSqrt(4)*3.0517578E-5F, .5d);
		assertEquals(6553.60009765625, Point3D_fp.fixedSqrt(5)*3.0517578E-5F, .5d);
		assertEquals(5461.33349609375, Point3D_fp.fixedSqrt(6)*3.0517578E-5F, .5d);	
		// Negative divisors mirror the positive ones, so the sign of the input must carry through
		// to the result.
		assertEquals(-32768d, Point3D_fp.fixedSqrt(-1)*3.0517578E-5F, .5d);
		assertEquals(-16384d, Point3D_fp.fixedSqrt(-2)*3.0517578E-5F, .5d);
		assertEquals(-10922.6669921875, Point3D_fp.fixedSqrt(-3)*3.0517578E-5F, .5d);
		assertEquals(-8192d, Point3D_fp.fixedSqrt(-4)*3.0517578E-5F, .5d);
		assertEquals(-6553.60009765625, Point3D_fp.fixedSqrt(-5)*3.0517578E-5F, .5d);
		assertEquals(-5461.33349609375, Point3D_fp.fixedSqrt(-6)*3.0517578E-5F, .5d);	
	}

	/**
	 * Expects fixedDivSigned(a, b) to be about a*32768/b. Operands run from Integer.MAX_VALUE
	 * toward zero in both signs, and every a is paired with every b in its sequence.
	 */
	public void testDivide() {
	
		//both operands alternate sign and shrink by a factor of .67 until they reach zero
		int a = Integer.MAX_VALUE;
		while (true) { 
			int b = Integer.MAX_VALUE;
			while (true) {
			
				// The message includes both operands scaled by 1/32768, so a failure shows which
				// pair was being divided.
				String msg= new StringBuffer().append(a*3.0517578E-5F).append("").append(b*3.0517578E-5F).toString();
				// When b is 0, this reference is infinite or NaN, and the guard below skips the
				// comparison for either.
				double expected = a*3.0517578E-5F/(b*3.0517578E-5F);
				// The tolerance is 0.01% of the ratio's magnitude, but never less than 0.0001,
				// which covers ratios below 1.
				double tolerance = Math.max(Math.abs(a*3.0517578E-5F/(b*3.0517578E-5F)),1d)*.0001d; 
				// Only ratios smaller than 65536 in magnitude are compared, so pairs with a tiny b
				// are skipped.
				if (Math.abs(expected)<(1<<16) ) {
					assertEquals(msg, (expected), Point3D_fp.fixedDivSigned(a, b)*3.0517578E-5F, tolerance);
					
					// The raw result must not exceed the exact quotient in magnitude. A positive
					// quotient must not be larger than expected*32768, and a negative one must not
					// be smaller, so the result may not be rounded away from zero.
					if (expected>0) {
						assertTrue(new StringBuffer().append("").append(expected).toString(), Point3D_fp.fixedDivSigned(a, b)<=expected*32768d);
					}
					else {
						assertTrue(new StringBuffer().append("").append(expected).toString(), Point3D_fp.fixedDivSigned(a, b)>=expected*32768d);	
					}
				}
				
				// The inner sequence for b always ends at 0. The outer sequence then moves a to
				// its next value, and the test ends once a is 0 as well.
				if (b == 0) {
					if (a == 0) {
						// Equal operands must give a ratio of 1.0, which is raw 32768.
						assertEquals(1d, 3.0517578E-5F*Point3D_fp.fixedDivSigned(65535, 65535), .0001);
						// 65535<<15 is 2147450880, which still fits in an int. Dividing 65535 by
						// it gives about 2^-15, so the raw result must be at most 0x10000.
						assertTrue(Point3D_fp.fixedDivSigned(65535, 65535<<15)<=1f*0x10000);
						return;
					}
					// A positive operand turns negative with the same magnitude, and a negative
					// one becomes positive and shrinks to 0.67 of its size. For example, 1 becomes
					// -1 and then (int)0.67, which is 0.
					a = a > 0 ? -a : (int) (-a*.67);
					break;
				}
				// The same rule as for a: b alternates sign and shrinks by 0.67 on each
				// negative-to-positive step until it truncates to 0.
				b = b > 0 ? -b : (int) (-b*.67);
			}
		}	
	}

	/**
	 * Calls fixedDiv with 1432124 over every int from 1 to Integer.MAX_VALUE - 1 and asserts
	 * nothing. The results are discarded, so only an exception fails the test.
	 */
	public void testStressD() throws Exception {
		int B5=1432124;
		for (int a=1; a<Integer.MAX_VALUE; ++a) {
			Point3D_fp.fixedDiv(B5,a);
		}				
	}

	/**
	 * Expects fixedCeil to round up to a multiple of 32768. Exact multiples stay unchanged, and
	 * any fraction moves toward positive infinity.
	 */
	public void testBoundaryClamp() throws Exception {
		System.out.println(xorDecode(""));
		System.out.println(32604);
		// 123*32768 is 4030464, and adding even 1 must give 124*32768, which is 4063232.
		assertEquals(123*32768,Point3D_fp.fixedCeil(123*32768));
		assertEquals(124*32768,Point3D_fp.fixedCeil(123*32768+1));
		assertEquals(124*32768,Point3D_fp.fixedCeil(124*32768-1523));
		assertEquals(124*32768,Point3D_fp.fixedCeil(123*32768+16384));
		assertEquals(124*32768,Point3D_fp.fixedCeil(124*32768-1));
		// For negative values, rounding up means moving toward zero. A negative multiple must stay
		// where it is.
		assertEquals(-123*32768,Point3D_fp.fixedCeil(-123*32768));
		// -124*32768+1 lies between -124 and -123 units, so its ceiling is -123 units. The same
		// applies to -123*32768 minus 1, 1523 or 16384.
		assertEquals(-123*32768,Point3D_fp.fixedCeil(-124*32768+1));
		assertEquals(-123*32768,Point3D_fp.fixedCeil(-123*32768-1523));
		assertEquals(-123*32768,Point3D_fp.fixedCeil(-123*32768-16384));
		assertEquals(-123*32768,Point3D_fp.fixedCeil(-123*32768-1));
	}
}
