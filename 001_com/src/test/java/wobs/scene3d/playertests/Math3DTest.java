/*
 * Checks the fixed-point and lookup-table helpers of Math3D, plus a few from Point3D_fp and
 * Vector3D_fp, against float or double arithmetic and brute-force loops. Many tests encode floats
 * with Math3D.floatToFixed, apply a fixed-point operation, decode with fixedToFloat and assert a
 * relative tolerance. Two image tests shrink an AWT image and rescale it with Math3D back into the
 * shared pixel array. They then open a window and block until it is closed. Several tests only run
 * an operation over a huge range and assert nothing, so they fail only if a call throws.
 */
package wobs.scene3d.playertests;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

import javax.swing.JFrame;

import junit.framework.TestCase;

import wobs.scene3d.player.Math3D;
import wobs.scene3d.player.Point3D_fp;
import wobs.scene3d.player.Vector3D_fp;
import wobs.scene3d.util.Utils;

/**
 * JUnit 3 test case: each public void method named test... runs on its own, and the tests share no
 * fixture state.
 */
public class Math3DTest extends TestCase {

	
	/**
	 * Draws a filled oval into a 300×300 RGB image and shrinks it by scale with SCALE_FAST.
	 * Math3D.scaleImageNearest then enlarges the small copy back to full size so the two can be
	 * compared by eye; nothing is asserted.
	 */
	public void testImageScaling() throws Exception {
		float scale = 2f;
		// With scale 2 both target sizes are ceil(300/2) = 150; ceil rounds up any fraction so no
		// partial row or column is lost.
		int tw = (int)Math.ceil(300f/scale);
		int th = (int)Math.ceil(300f/scale);
		// One array serves as the full-size pixel buffer and, after the second grab, also holds
		// the small image in its top-left corner, because that grab uses a scan width of 300 too.
		int[] source = new int[300*300];
		Image original =  new BufferedImage(300,300,BufferedImage.TYPE_INT_RGB);
		original.getGraphics().fillOval(30, 30, 150, 100);
		// Copies all 300×300 pixels of the original into source with row stride 300.
		PixelGrabber p1 = new PixelGrabber(original, 0, 0, 300, 300, source, 0, 300);
		try {
	    	p1.grabPixels();
	    }
	    catch ( Exception e ) {
	    
	    }
		Image scaled = original.getScaledInstance(tw,th, Image.SCALE_FAST);
		// Writes the tw×th scaled pixels over the top-left corner of source; with stride 300, row
		// r of the small image lands at index r*300 and the rest of the big image stays in place.
		PixelGrabber p2 = new PixelGrabber(scaled, 0, 0, tw, th, source, 0, 300);
		try {
	    	p2.grabPixels();
	    }
	    catch ( Exception e ) {
	    	
	    }
	    // Passes the same array as input and output, with the small tw×th corner and the full
	    // 300×300 extent, so the enlarged result overwrites the grabbed pixels in source.
	    Math3D.scaleImageNearest(source, source, 300, 300, 0, 0, tw, th, 0, 0, 300, 300);
	    // MemoryImageSource wraps source as a 300×300 image with offset 0 and stride 300, so it
	    // shows whatever scaleImageNearest left in the array.
	    final Image reconstructed = Toolkit.getDefaultToolkit().createImage(
	           new MemoryImageSource(300, 300, source, 0, 300));
		
		// Final copies let the anonymous JFrame subclass capture the three images.
		final Image img2 = original;
		final Image img2r = scaled;
		final Image img2s = reconstructed;
		JFrame controller = new JFrame() {
			private final Image original = img2;
			private final Image scaled = img2r;
			private final Image reconstructed = img2s;
			
			public void update(Graphics g) {
    			paint(g);
	    	}		
	    	
			// Paints the original first, then the reconstructed image at the same spot with 50%
			// SRC_ATOP so differences show through, and the small scaled image lower down.
			public void paint(Graphics g1) {
				if ( original != null ) {
				Graphics2D g2 = (Graphics2D)g1;
				g2.drawImage(original, 10, 50 , this);
				
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP,.5f));
				g2.drawImage(reconstructed, 10, 50 , this);
				
				g2.drawImage(scaled, 100, 400 , this);
				}
				else
				{
					g1.clearRect( 0, 0, getSize().width, getSize().height );
				}
	    	}					    	
		};
		
		controller.setSize(600,600);		
		controller.setVisible(true);
		
		// Polls every 100 ms, so the test method does not return while the frame is visible.
		while (controller.isVisible()) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {

			}
		}
	}
	
	/**
	 * Same check as testImageScaling, but with a factor of 4, an odd size of 311 and bilinear
	 * reconstruction through scaleImageBilinear.
	 */
	public void testImageScalingQuarter() throws Exception {
		float scale = 4f;
		// ceil(311/4) = ceil(77.75) = 78, so the small image is 78×78 and covers the last partial
		// block of source pixels.
		int tw = (int)Math.ceil(311f/scale);
		int th = (int)Math.ceil(311f/scale);
		int[] source = new int[311*311];
		Image original =  new BufferedImage(311,311,BufferedImage.TYPE_INT_RGB);
		original.getGraphics().fillOval(30, 30, 150, 100);
		PixelGrabber p1 = new PixelGrabber(original, 0, 0, 311, 311, source, 0, 311);
		try {
	    	p1.grabPixels();
	    }
	    catch ( Exception e ) {
	    
	    }
		Image scaled = original.getScaledInstance(tw,th, Image.SCALE_FAST);
		
		PixelGrabber p2 = new PixelGrabber(scaled, 0, 0, tw, th, source, 0, 311);
		try {
	    	p2.grabPixels();
	    }
	    catch ( Exception e ) {
	    	
	    }
	    Math3D.scaleImageBilinear(source, source, 311, 311, 0, 0, tw, th, 0, 0, 311, 311);
	    final Image reconstructed = Toolkit.getDefaultToolkit().createImage(
	           new MemoryImageSource(311, 311, source, 0, 311));
		
		final Image img2 = original;
		final Image img2r = scaled;
		final Image img2s = reconstructed;
		JFrame controller = new JFrame() {
			private final Image original = img2;
			private final Image scaled = img2r;
			private final Image reconstructed = img2s;
			
			public void update(Graphics g) {
    			paint(g);
	    	}		
	    	
			public void paint(Graphics g1) {
				if ( original != null ) {
				Graphics2D g2 = (Graphics2D)g1;
				g2.drawImage(original, 10, 50 , this);
				
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP,.5f));
				g2.drawImage(reconstructed, 10, 50 , this);
				
				g2.drawImage(scaled, 100, 411 , this);
				}
				else
				{
					g1.clearRect( 0, 0, getSize().width, getSize().height );
				}
	    	}					    	
		};
		
		controller.setSize(622,622);		
		controller.setVisible(true);
		
		while (controller.isVisible()) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {

			}
		}
	}
	

	/**
	 * Compares nextPowerOfTwo(i) with a shift loop that finds the smallest power of two not below
	 * i, for i from 0 to 65535. For example, i = 5 steps tmp through 1, 2, 4, 8 and expects 8,
	 * while i = 0 and i = 1 both expect 1.
	 */
	public void testCeilPowerOfTwo() throws Exception {
		for ( int i=0; i<65536; i++) {
			int tmp = 1;
			while ( tmp < i )
				tmp = tmp <<1;
			assertEquals(tmp, Math3D.nextPowerOfTwo(i));
		}
	}
	
	
    /**
     * Calls log2 for every non-negative int and keeps only the last result, so it asserts nothing
     * and fails only on an exception.
     */
    public void testBitScan() throws Exception {
    	int x=0;
		for ( int j=0; j<Integer.MAX_VALUE; j++) {
			x = Math3D.log2(j);
		}

    }
    
    /**
     * Checks Math3D.min against Math.min with each of three fixed bounds for every non-negative j.
     */
    public void testMinimum() throws Exception {
    	int x=100000000;
    	int x2=10000000;
    	int x3=100000;
    	int x4=1000000;
		for ( int j=0; j<Integer.MAX_VALUE; j++) {
			assertEquals(Math.min(x,j), Math3D.min(x,j));
			assertEquals(Math.min(x2,j), Math3D.min(x2,j));
			assertEquals(Math.min(x3,j), Math3D.min(x3,j));
		}
    }

    /**
     * For each j, h packs j above the low 6 bits and k into them. fixedReciprocal(h) must shift
     * down by 30 to exactly 1, meaning the sign bit is clear and bit 30 is set. Both it and
     * floatToFixed(32768/h) must decode to 1/(h·2^-15).
     */
    public void testReciprocal() throws Exception {
    	int k=0;
    	for ( int j=1; j<2097152f; j++) {
    		if ((j&0x400)==1)
    			k = (int)(Math.random()*64);
			// With k = 0, j = 1 gives h = 64, which read with 15 fraction bits is 64/32768 =
			// 1/512, so the expected reciprocal is 512.
			int h = (j<<6)|k;
			assertEquals(1, Math3D.fixedReciprocal(h)>>30);
			
			// 3.0517578e-5f is 2^-15, so h*3.0517578e-5f reads h as a number with 15 fraction
			// bits.
			assertEquals(""+(h*3.0517578e-5f), 1.0/ (h*3.0517578e-5f), Math3D.fixedToFloat(Math3D.fixedReciprocal(h)), 1e-5);
			assertEquals(""+(h*3.0517578e-5f), 1.0/ (h*3.0517578e-5f), Math3D.fixedToFloat(Math3D.floatToFixed(32768f /h)), 1e-6);
    	}
		
    	// Each expected value is 32768/h; for example 32768/404357 ≈ 0.0810373.
    	assertEquals(0.08103727714748785, Math3D.fixedToFloat(Math3D.fixedReciprocal(404357)), 1e-6);
    	assertEquals(0.008241305422778967, Math3D.fixedToFloat(Math3D.fixedReciprocal(3976069)), 1e-6);
    	assertEquals(0.0008187728232924494, Math3D.fixedToFloat(Math3D.fixedReciprocal(40020869)), 1e-6);

	}
    
	
	/**
	 * Multiplies sixteen fixed integers, read with 15 fraction bits, by random float operands
	 * encoded with floatToFixed. Each result is compared with the float product over every sign
	 * combination.
	 */
	public void testFixedPointMultiply() throws Exception {
		int input0 = 	0;
		int input1 = 	0x1;
		int input2 = 	0xd;
		int input3 = 	0x929;
		int input4 = 	0x304d;
		int input5 = 	0x8000;
		int input6 = 	0xca04;
		int input7 = 	0xffff;
		int input8 = 	0x10000;
		int input9 = 	0x23835;
		int input10 = 	0x2427fc;
		int input11 = 	0x2df6fc0;
		int input12 = 	0x3730b873;
		int input13 = 	0x4c860012;
		int input14 = 	0x7f9a123c;
		int input15 = 	0x7fffffff;

		// test & 0xf walks through the sixteen inputs in turn, 1000 times each.
		for (int test = 0; test < 16000; test++) {
			int baseValue;
			switch (test & 0xf) {
			default:
			case 0:
				baseValue = input0;
				break;
			case 1:
				baseValue = input1;
				break;
			case 2:
				baseValue = input2;
				break;
			case 3:
				baseValue = input3;
				break;
			case 4:
				baseValue = input4;
				break;
			case 5:
				baseValue = input5;
				break;
			case 6:
				baseValue = input6;
				break;
			case 7:
				baseValue = input7;
				break;
			case 8:
				baseValue = input8;
				break;
			case 9:
				baseValue = input9;
				break;
			case 10:
				baseValue = input10;
				break;
			case 11:
				baseValue = input11;
				break;
			case 12:
				baseValue = input12;
				break;
			case 13:
				baseValue = input13;
				break;
			case 14:
				baseValue = input14;
				break;
			case 15:
				baseValue = input15;
				break;

			}

			// Even tests draw x from [0, 32.768) and odd tests from [0, 1/32.768), so both large
			// and small multipliers are covered.
			double multiplier = 32.768d;
			if ((test & 1) != 0)
				multiplier = 1d / 32.768d;

			double x = multiplier * Math.random();
			double tolerance = 1e-4;
			// The allowed error is 1e-4 of the expected product, but never below an absolute 1e-4,
			// so near-zero products are not held to a vanishing bound.
			tolerance = Math.max(baseValue * 3.0517578e-5f * x * tolerance,
					tolerance);

			// the signs flip again on every pass, so the corners build on each other
			for (int corner = 0; corner < 4; corner++) {
				boolean baseNegative = false;
				boolean xNegative = false;

				// The low two bits of test choose what gets negated on each pass: 0 negates x, 1
				// negates the base, 2 negates both and 3 neither.
				if ((test & 3) == 0) {
					baseNegative = false;
					xNegative = true;
				} else if ((test & 3) == 1) {
					baseNegative = true;
					xNegative = false;
				} else if ((test & 3) == 2) {
					baseNegative = true;
					xNegative = true;
				}

				if (baseNegative)
					baseValue = -baseValue;
				if (xNegative)
					x = -x;

				// x goes into the float-like encoding, while baseValue stays a plain integer with
				// 15 fraction bits; fixedMultiply takes one of each.
				int product = Math3D.floatToFixed((float) x);

				// Only products whose magnitude is below 32768 are checked; for example base
				// 0x8000 (1.0) times x = 0.5 expects 0.5.
				if (Math.abs(baseValue * 3.0517578e-5f * x) < 32768.0) {
					assertEquals(baseValue + "" + decodeString("") + x, baseValue * 3.0517578e-5f * x,
							Math3D.fixedMultiply(baseValue, product) * 3.0517578e-5f, tolerance);
				}

			}
		}

	}

	
	/**
	 * Asserts that vectorNormShift(i, j, k) equals 31 minus log2 of the largest onesComplementAbs
	 * of the three components, for every combination of the stepped values.
	 */
	public void testMaxBitIndex() throws Exception {
		// each value steps MAX, -MAX, 0.67*MAX, ... down to 0
		int i = Integer.MAX_VALUE;
		while (true) {
			int j = Integer.MAX_VALUE;
			while (true) {
				int k = Integer.MAX_VALUE;
				while (true) {
					assertEquals(Vector3D_fp.vectorNormShift(i,j,k),31-Math3D.log2(Math3D.max(Math3D.max(Math3D.onesComplementAbs(i), Math3D.onesComplementAbs(j)), Math3D.onesComplementAbs(k))));
					if ( k==0 )
						break;
					// Truncating 0.67 of the magnitude shrinks it on every second step, so each
					// sequence reaches 0, which is tested once before the break.
					k = k>0 ? -k : (int)(-k*.67);
				}
				if ( j==0 )
					break;
				j = j>0 ? -j : (int)(-j*.67);
			}
			if ( i==0 )
				break;
			i = i>0 ? -i : (int)(-i*.67);
		}

	}
	
	
	/**
	 * wrapIndex(a, i) must match Java's % for divisors from 2 up to 99,999,999, including negative
	 * dividends. There % keeps the dividend's sign, so -13 % 5 is -3, not 2.
	 */
	public void testModulo() throws Exception {
		for ( int i=2; i<100000000; i++) {
			assertEquals(12312323%i,Math3D.wrapIndex(12312323,i));
		assertEquals(12312323%i,Math3D.wrapIndex(12312323,i));
		assertEquals(1231323%i,Math3D.wrapIndex(1231323,i));
		assertEquals(123123%i,Math3D.wrapIndex(123123,i));
		assertEquals(13123%i,Math3D.wrapIndex(13123,i));
		assertEquals(1123%i,Math3D.wrapIndex(1123,i));
		assertEquals(123%i,Math3D.wrapIndex(123,i));
		assertEquals(13%i,Math3D.wrapIndex(13,i));
		assertEquals(1%i,Math3D.wrapIndex(1,i));
		// 0 % i is 0 for every divisor, so wrapIndex must return 0 here.
		assertEquals(0%i,Math3D.wrapIndex(0,i));
		
		assertEquals(-12312323%i,Math3D.wrapIndex(-12312323,i));
		assertEquals(-1231323%i,Math3D.wrapIndex(-1231323,i));
		assertEquals(-123123%i,Math3D.wrapIndex(-123123,i));
		assertEquals(-13123%i,Math3D.wrapIndex(-13123,i));
		assertEquals(-1123%i,Math3D.wrapIndex(-1123,i));
		assertEquals(-123%i,Math3D.wrapIndex(-123,i));
		assertEquals(-13%i,Math3D.wrapIndex(-13,i));
		assertEquals(-1%i,Math3D.wrapIndex(-1,i));
		}
	}
	
	
	/**
	 * Math3D.abs must return the magnitude of positive and negative inputs up to
	 * Integer.MAX_VALUE; Integer.MIN_VALUE is not among the inputs.
	 */
	public void testAbsoluteValue() throws Exception {
		assertEquals(0, Math3D.abs(0));
		assertEquals(1, Math3D.abs(1));
		assertEquals(2, Math3D.abs(2));
		assertEquals(13, Math3D.abs(13));
		assertEquals(132, Math3D.abs(132));
		assertEquals(1032, Math3D.abs(1032));
		assertEquals(50132, Math3D.abs(50132));
		assertEquals(350132, Math3D.abs(350132));
		assertEquals(2250132, Math3D.abs(2250132));
		assertEquals(12950132, Math3D.abs(12950132));
		assertEquals(712950132, Math3D.abs(712950132));
		assertEquals(Integer.MAX_VALUE, Math3D.abs(Integer.MAX_VALUE));
		
		assertEquals(0, Math3D.abs(0));
		assertEquals(1, Math3D.abs(-1));
		assertEquals(2, Math3D.abs(-2));
		assertEquals(13, Math3D.abs(-13));
		assertEquals(132, Math3D.abs(-132));
		assertEquals(1032, Math3D.abs(-1032));
		assertEquals(50132, Math3D.abs(-50132));
		assertEquals(350132, Math3D.abs(-350132));
		assertEquals(2250132, Math3D.abs(-2250132));
		assertEquals(12950132, Math3D.abs(-12950132));
		assertEquals(712950132, Math3D.abs(-712950132));
		assertEquals(Integer.MAX_VALUE, Math3D.abs(-Integer.MAX_VALUE));
	}
	
	/**
	 * Pins selected entries of curveTableShort, including that index 35 is 0 while index 3968 is
	 * non-zero. A change in how the table is filled that moves these entries fails here.
	 */
	public void testSineTable() throws Exception {
		assertEquals(0xffff, Math3D.curveTableShort[122]);
		assertEquals(0xffff, Math3D.curveTableShort[0]);
		assertEquals(0xffff, Math3D.curveTableShort[6]);
		assertEquals(0x7777, Math3D.curveTableShort[12]);
		assertEquals(0x3333, Math3D.curveTableShort[19]);
		assertEquals(0x1111, Math3D.curveTableShort[25]);
		assertEquals(0x1111, Math3D.curveTableShort[31]);
		assertEquals(0, Math3D.curveTableShort[35]);
		assertEquals(0x137f, Math3D.curveTableShort[3968]);
	}

	/**
	 * Pins the same indices of curveTable, so it and curveTableShort are checked at matching
	 * positions.
	 */
	public void testCosineTable() throws Exception {
		assertEquals(0xffff, Math3D.curveTable[122]);
		assertEquals(0xffff, Math3D.curveTable[0]);
		assertEquals(0xffff, Math3D.curveTable[6]);
		assertEquals(0xfff, Math3D.curveTable[12]);
		assertEquals(0xff, Math3D.curveTable[19]);
		assertEquals(0xf, Math3D.curveTable[25]);
		assertEquals(0xf, Math3D.curveTable[31]);
		assertEquals(0, Math3D.curveTable[35]);
		assertEquals(0x8cef, Math3D.curveTable[3968]);
	}
	
    /**
     * Uses scaleTable, a char table indexed by a normalized value in 0x8000..0xffff, as a source
     * of reciprocals. Each block combines it with leadingZeros and the Point3D_fp multiplies to
     * rebuild a product or quotient, then compares the result with double arithmetic.
     */
    public void testSqrtTable() {
        // Only reads every upper-half entry; the values are not checked in this loop.
        for ( int pc=0; pc<0x8000 ; pc++) {
            double v2 = 2 * Math3D.scaleTable[pc | 0x8000];
        }
        
        /**
         * Test small
         */
        int test1 = 0x8000;
        int test2 = 0x700F0F0F;
        // leadingZeros counts down from bit 30, so test2 << small has its top set bit at 30 and >>
        // 15 yields an index in 0x8000..0xffff.
        int small = Math3D.leadingZeros(test2);
        int s2 = (int)Math3D.scaleTable[(test2<<small)>>15];
        int fp = Point3D_fp.fixedMulLinear(test1, test2>>16);
        int y3 = Point3D_fp.fixedMulLinear( fp, s2);
        // Shifting left by small undoes the normalization, so the result must come back to test1
        // within 3.
        int v2 = y3 << (small);
        assertEquals(test1, v2, 3f);
        

        /**
         * Test big
         */
        test1 = 0x2280000;
        test2 = 0xf0f0;
        small = Math3D.leadingZeros(test2);
        s2 = (int)(Math3D.scaleTable[(test2<<small)>>15]);
        fp = Point3D_fp.fixedMulWide(test1, test2);
        y3 = Point3D_fp.fixedMulLinear( fp, s2);
        v2 = y3 << small;
        // The tolerance here is relative, 0.2% of test1.
        assertEquals(test1, v2, test1*.002 );
        

        /**
         * Test significant 
         */
        test1 = 8103723;
        test2 = 4826923;
        
   
        // test2 becomes the sum 12930646, so the ratio test1/test2 is below 1, about 0.627.
        test2 += test1;
        small = Math3D.leadingZeros(test2);
        s2 = (int)Math3D.scaleTable[(test2<<small)>>15];
        fp = Point3D_fp.fixedMulLinear(test1, s2);

        float input = test1 * 1.0f / test2;
        // fp << small undoes the normalization, >> 16 drops the table's extra scale and dividing
        // by 0x8000 reads 15 fraction bits.
        float output = (float)(fp<<small>>16)/0x8000;
        assertEquals(input, output, 1e-4);
        
        /**
         * Test multiply shift
         */
        assertEquals(16777216f, Point3D_fp.fixedMulLinear(0x1000000, Math3D.scaleTable[32768]) >> 1, 300f);
        assertEquals(8388608f, Point3D_fp.fixedMulLinear(0x1000000, Math3D.scaleTable[32768]) >> 2, 150f);
        assertEquals(5592405f, Point3D_fp.fixedMulLinear(0x1000000, Math3D.scaleTable[49152]) >> 2, 100f);
        assertEquals(4194304f, Point3D_fp.fixedMulLinear(0x1000000, Math3D.scaleTable[32768]) >> 3, 75f);
        assertEquals(3355443f, Point3D_fp.fixedMulLinear(0x1000000, Math3D.scaleTable[40960]) >> 3, 60f);
        assertEquals(2796202f, Point3D_fp.fixedMulLinear(0x1000000, Math3D.scaleTable[49152]) >> 3, 50f);
        assertEquals(2396745f, Point3D_fp.fixedMulLinear(0x1000000, Math3D.scaleTable[57344]) >> 3, 42f);
        assertEquals(2097152f, Point3D_fp.fixedMulLinear(0x1000000, Math3D.scaleTable[32768]) >> 4, 37f);
        assertEquals(1864135f, Point3D_fp.fixedMulLinear(0x1000000, Math3D.scaleTable[36864]) >> 4, 33f);
        assertEquals(1677721f, Point3D_fp.fixedMulLinear(0x1000000, Math3D.scaleTable[40960]) >> 4, 30f);
        assertEquals(1525201f, Point3D_fp.fixedMulLinear(0x1000000, Math3D.scaleTable[45056]) >> 4, 27f);
        assertEquals(1398101f, Point3D_fp.fixedMulLinear(0x1000000, Math3D.scaleTable[49152]) >> 4, 25f);
        assertEquals(1290555f, Point3D_fp.fixedMulLinear(0x1000000, Math3D.scaleTable[53248]) >> 4, 30f);
        assertEquals(1198372f, Point3D_fp.fixedMulLinear(0x1000000, Math3D.scaleTable[57344]) >> 4, 28f);
        assertEquals(1118481f, Point3D_fp.fixedMulLinear(0x1000000, Math3D.scaleTable[61440]) >> 4, 26f);
        
        test1 = 4346847;
        test2 = 17188847;
        int small2 = Math3D.leadingZeros(test2);
        s2 = (int)(Math3D.scaleTable[(test2<<small2)>>15]);
        // With small2 = 6 the right-shift amount 16 - small2 is 10, while small2 - 16 is -10.
        int out_one = (Point3D_fp.fixedMulLinear(test1,s2) >> Math3D.clampNonNegative(16 - small2) )<<Math3D.clampNonNegative(small2-16);

      // 17188847 lies between 2^24 = 16777216 and 2^25, so it has 25 bits and 31 - 25 = 6.
      assertEquals(6, small2);        
      
      assertEquals(test1 * 1.0/test2, out_one*3.0517578e-5f, 1e-4 );

      

      test1 = 3265527;
      test2 = 4063232;
      small2 = Math3D.leadingZeros(test2);
      s2 = (int)(Math3D.scaleTable[(test2<<small2)>>15]);
      out_one = (Point3D_fp.fixedMulLinear(test1,s2) >> (16-small2) );
      
      // 4063232 lies between 2^21 and 2^22, so it has 22 bits and 31 - 22 = 9.
      assertEquals(9, small2);
      
      assertEquals(test1 * 1.0/test2, out_one*3.0517578e-5f, 1e-4 );
      

      test1 = 0xffff;
      test2 = 4063232;
      small2 = Math3D.leadingZeros(test2);
      s2 = (int)(Math3D.scaleTable[(test2<<small2)>>15]);
      out_one = (Point3D_fp.fixedMulLinear(test1,s2) >> (16-small2));
      
      assertEquals(9, small2);
    
      assertEquals(test1 * 1.0/test2, out_one*3.0517578e-5f, 1e-4 );
      

      test1 = 34678;
      test2 = 36831;
      small2 = Math3D.leadingZeros(test2);
      s2 = (int)(Math3D.scaleTable[(test2<<small2)>>15]);
      out_one = (Point3D_fp.fixedMulLinear(test1,s2) >> (16-small2));
      
      // 36831 is a 16-bit number, so 31 - 16 = 15.
      assertEquals(15, small2);
  
      assertEquals(test1 * 1.0/test2, out_one*3.0517578e-5f, 1e-4 );
      
      
      // A negative numerator: -3462378 / 0xd0000 ≈ -4.06, and 0xd0000 has 20 bits, giving small2 =
      // 11.
      test1 = -3462378;
      test2 = 0xd0000;
      small2 = Math3D.leadingZeros(test2);
      s2 = (int)(Math3D.scaleTable[(test2<<small2)>>15]);
      out_one = (Point3D_fp.fixedMulLinear(test1,s2) >> (16-small2));
      
      assertEquals(11, small2);
  
      assertEquals(test1 * 1.0/test2, out_one*3.0517578e-5f, 1e-4 );


      test1 = 3462378;
      test2 = 42565632;
      small2 = Math3D.leadingZeros(test2);
      s2 = (int)(Math3D.scaleTable[(test2<<small2)>>15]);
      out_one = (Point3D_fp.fixedMulLinear(test1,s2) >> (16-small2));

      assertEquals(5, small2);
  
      assertEquals(test1 * 1.0/test2, out_one*3.0517578e-5f, 1e-4 );
       
      
      test1 = 3462378;
      test2 = 82832034;
      small2 = Math3D.leadingZeros(test2);
      s2 = (int)(Math3D.scaleTable[(test2<<small2)>>15]);
      out_one = (Point3D_fp.fixedMulLinear(test1,s2) >> (16-small2));

      assertEquals(4, small2);
  
      assertEquals(test1 * 1.0/test2, out_one*3.0517578e-5f, 1e-4 );
      
      // For every upper-half index, scaleTable[index] · index >> 16, scaled by 2^-15, must be 1
      // within 5e-5. So each entry is close to 2^31 / index.
      for ( int pc=0; pc<0x8000 ; pc++) {
          int index = pc | 0x8000;
          assertEquals(decodeString("")+pc, 1.0, (Math3D.scaleTable[index]*index>>16)*3.0517578e-5f, 5e-5);
      }
      
      // reciprocal refined by one correction step, compared against 1/x
      for ( int pc=1; pc<0x100000 ; pc++) {
          // value = pc << 10 runs from 1024 up to about 2^30 and is read with 16 fraction bits, as
          // value/65536.0 shows.
          int value = pc<<10;
          int shift = Math3D.leadingZeros(value);
          int normalized = value<<shift;
          char reciprocal = Math3D.scaleTable[normalized>>15];
          // The bracketed term carries a scale of 2^44 and is divided out; multiplying by 2^shift
          // undoes the normalization, so its reciprocal must equal value/65536 within 5e-4.
          assertEquals(1.0/(1.0/(value/65536.0)),
                  1.0/(((reciprocal<<15) - Point3D_fp.fixedMulLinear(Point3D_fp.fixedMulLinear(normalized>>1, reciprocal)>>1, reciprocal))
                  * Math.pow(2.0, shift) / Math.pow(2.0, 44.0)), 5e-4);
      }
      
    }

    /**
     * clamp(j, 100000, 10000000) must equal max(min(j, hi), lo) for every non-negative j; for
     * example j = 5 gives 100000 and j = 2e7 gives 10000000.
     */
    public void testClamp() throws Exception {
    	int i =0;
    	int i1 = 100000;
    	int i2 = 10000000;

		for ( int j=0; j<Integer.MAX_VALUE; j++) {
			assertEquals(Math.max(Math.min(j,i2),i1), Math3D.clamp(j,i1,i2));
		}
    }

    
    /**
     * Grows x by factors of 1.4 from 1e-5 up to 32767. fixedToInt of the encoding, scaled by
     * 2^-15, must give x back within a relative 1e-6 or an absolute 5e-5, whichever is larger.
     */
    public void testFloatRoundTrip() {

    	for ( float x = .00001f; x<32767f; x*=1.4f ) {
    		int x2 = Math3D.floatToFixed(x);
    		float v  = Math3D.fixedToInt(x2);
    		
    		assertEquals(x, v*3.0517578e-5f, Math.max(x*1e-6,5e-5));
    	}
    	
    }
    
    
	/**
	 * leadingZeros counts zero bits below the sign bit, starting at bit 30. So 1 << j gives 30 -
	 * j, 0 gives 30 like 1, and any negative value gives -1; 72 << 24 has bit 30 set and gives 0.
	 */
	public void testLeadingZeros() {
		assertEquals(30, Math3D.leadingZeros(0));
		assertEquals(0, Math3D.leadingZeros(72*16777216));
        
		for ( int j=0; j<32; j++) {
			assertEquals(31-j-1, Math3D.leadingZeros(1<<j));
		}
		
		for ( int j=0; j<65536; j++) {
			int x  = (int)(Math.random()*2147483647d);
			if ( x!=0 ) {
				// y ends as the bit length of x; for example x = 5 gives y = 3 and an expected 28.
				int y = 0;
				while ( (x>>y)!=0) {
					y++;
				}
				assertEquals(31-y, Math3D.leadingZeros(x));
				assertEquals(-1, Math3D.leadingZeros(-x));
			}
		}
	}

	/**
	 * Calls fixedScale about 5.4e8 times with the same operands and discards each result; nothing
	 * is asserted.
	 */
	public void testRepeatedOperation() {
		int acc = Math3D.floatToFixed(13.232f);
		int x = 867172;
		for ( int i=1; i<536870911; i++) {
			Math3D.fixedScale(acc, x);
		}
	}
	
	/**
	 * Round-trips values from 1e-8 to 1e9, growing by 1% and in both signs, through floatToFixed
	 * and fixedToFloat within a relative 1e-6.
	 */
	public void testFloatConversion() {
		for ( float x = .00000001f; x<1000000000f; x*=1.01f ) {
			int x2 = Math3D.floatToFixed(x);
			assertEquals(decodeString("")+x, x, Math3D.fixedToFloat(x2), x*1e-6);
			x2 = Math3D.floatToFixed(-x);
			assertEquals(decodeString("")+(-x), -x, Math3D.fixedToFloat(x2), x*1e-6);
		}
	}
	
	
	/**
	 * blendByLevel at level 128 between 0 and 0xFEFEFE yields half of each 0xFE channel, 0x7F.
	 * intToFixed(-32768) must decode to -1.0, so its argument is read with 15 fraction bits.
	 */
	public void testMidLevelBlendAndNegativeIntToFixed() {
		assertEquals(0x7F7F7F, Math3D.blendByLevel(128, 0, 0xFEFEFE));
		assertEquals(-1f, Math3D.fixedToFloat(Math3D.intToFixed(-32768)), 1e-6);
	}

	/**
	 * For pairs with y ≥ x, fixedAlignExponent(x2, y2) is renormalized and must still decode to
	 * x's value. The tolerance doubles with each step of exponent difference.
	 */
	public void testExponentDifference() throws Exception {
		
		for ( float x = .0000001f; x<100000000f; x*=1.1f ) {
			for ( float y = x; y<100000000f; y*=1.1f ) {
				int x2 = Math3D.floatToFixed(x);
				int y2 = Math3D.floatToFixed(y);
				// The low six bits of an encoding are its exponent field, so yd is x's field minus
				// y's; pairs 24 or more apart are skipped.
				int yd = (x2&63 )-(y2&63);
				if ( yd<24 ) {
					int z2 = (Math3D.fixedAlignExponent(x2,y2));
					// Shifts the bits above the field left one place and adds one to the field
					// until bit 30 is set, bringing the aligned value back to normalized form
					// before decoding.
					while ( (z2>>30)==0 ) {
						z2 = ((z2<<1)&~63)|((z2&63)+1);
					}
					// The tolerance is relative: 1e-5 plus 2^-(24 - yd); for example yd = 4 adds
					// 2^-20 ≈ 9.5e-7.
					assertEquals(x+""+decodeString("")+y+"", Math3D.fixedToFloat(x2), Math3D.fixedToFloat(z2), Math3D.fixedToFloat(x2)*(1e-5+(1/Math.pow(2, 24-yd))));
				}

			}
		}
		
	}
	
	/**
	 * Asserts that fixedLessThan(x2, y2) is true exactly when x > y, over all pairs from the two
	 * sweeps, equal pairs included.
	 */
	public void testGreaterThan() {
		for ( float x = .0000001f; x<100000000f; x*=1.1f ) {
			for ( float y = .0000001f; y<100000000f; y*=1.1f ) {
				int x2 = Math3D.floatToFixed(x);
				int y2 = Math3D.floatToFixed(y);
				assertEquals(x+""+""+y+""+"", x>y, Math3D.fixedLessThan(x2,y2));
			}
		}
	}

	/**
	 * Calls fixedAdd about 5.4e8 times with the same operands and keeps no result; nothing is
	 * asserted.
	 */
	public void testRepeatedLookup() {
		int acc = Math3D.floatToFixed(13.232f);
		int x = Math3D.floatToFixed(13.232f);
		for ( int i=1; i<536870911; i++) {
			Math3D.fixedAdd(acc, x);
		}
	}
	
  	/**
  	 * fixedSubtract must match float subtraction for positive pairs, for a positive minus a
  	 * negative and for three exact cases.
  	 */
  	public void testSubtraction() {
		
		for ( float x = .0000001f; x<100000000f; x*=1.5f ) {
			for ( float y = .0000001f; y<100000000f; y*=1.5f ) {
				int x2 = Math3D.floatToFixed(x);
				int y2 = Math3D.floatToFixed(y);
				// The tolerance is 1e-4 of the larger of x - y and 1% of the bigger operand, so
				// results that nearly cancel are held to a bound set by the inputs.
				float x3 = Math.abs(Math.max(x-y, Math.max(x,y)*0.01f)*1e-4f);
				assertEquals(x+""+""+y+""+"", x-y, Math3D.fixedToFloat(Math3D.fixedSubtract(x2,y2)), x3);
				// With y negated, the subtraction must give x + y within a relative 1e-5.
				y2 = Math3D.floatToFixed(-y);
				assertEquals(x+""+decodeString("")+y+""+"", x+y, Math3D.fixedToFloat(Math3D.fixedSubtract(x2,y2)), (x+y)*1E-5f);
			}
		}
		
		// The exact cases include 1 - 1 and 0 - 0, whose results must decode to 0.
		assertEquals((float)(1-1), Math3D.fixedToFloat(Math3D.fixedSubtract(Math3D.floatToFixed(1f),Math3D.floatToFixed(1f))),1e-4f);
		assertEquals((float)(1-0), Math3D.fixedToFloat(Math3D.fixedSubtract(Math3D.floatToFixed(1f),Math3D.floatToFixed(0f))),1e-4f);
		assertEquals((float)(0-0), Math3D.fixedToFloat(Math3D.fixedSubtract(Math3D.floatToFixed(0f),Math3D.floatToFixed(0f))),1e-4f);
	}
	
	/**
	 * fixedMultiplyInt multiplies an encoded float by a plain int. Multiplying by 0 must give 0,
	 * and the ±i cases must match the float product and stay normalized.
	 */
	public void testMultiplyBySign() throws Exception {
		
		for ( float x = .0000001f; x<100000000f; x*=1.5f ) {
			int x2 = Math3D.floatToFixed(x);
			int x2neg = Math3D.floatToFixed(-x);
			assertEquals(0.0, Math3D.fixedToFloat(Math3D.fixedMultiplyInt(x2,0)), 1e-6 );
			assertEquals(0.0, Math3D.fixedToFloat(Math3D.fixedMultiplyInt(x2neg,0)), 1e-6);
			for ( int i=1; i<65536; i++) {
				float min = Math.max(Math.abs(x*i*1e-4f),1e-7f);
				// Products of 1e9 or more are skipped.
				if ( x*i<1000000000 ) {
					assertEquals((x * i), Math3D.fixedToFloat(Math3D.fixedMultiplyInt(x2,i)), min/1f);
					// Folding the sign with onesComplementAbs and shifting right 30 must leave bit
					// 30 set, so each product stays normalized whatever the signs.
					assertEquals(decodeString(""), 1, (Math3D.onesComplementAbs(Math3D.fixedMultiplyInt(x2,i))>>30)&1);
					assertEquals((x * -i), Math3D.fixedToFloat(Math3D.fixedMultiplyInt(x2,-i)), min/1f);
					assertEquals(decodeString(""), 1, (Math3D.onesComplementAbs(Math3D.fixedMultiplyInt(x2,-i))>>30)&1);
					assertEquals((-x * i), Math3D.fixedToFloat(Math3D.fixedMultiplyInt(x2neg,i)), min/1f);
					assertEquals(decodeString(""), 1, (Math3D.onesComplementAbs(Math3D.fixedMultiplyInt(x2neg,i))>>30)&1);
					assertEquals((-x * -i), Math3D.fixedToFloat(Math3D.fixedMultiplyInt(x2neg,-i)), min/1f);
					assertEquals(decodeString(""), 1, (Math3D.onesComplementAbs(Math3D.fixedMultiplyInt(x2neg,-i))>>30)&1);
				}
			}
		}
	}
	
    /**
     * Builds second operands by editing x's encoding directly and checks fixedSum against float
     * sums. Every result must come back with bit 30 set.
     */
    public void testShiftOperations() {
		for ( float x = .00000001f; x<1000000000f; x*=1.01f ) {
			int x2_base = Math3D.floatToFixed(x);
			for ( int i=1; i<31; i++) {
				// Adding i to the encoding raises the exponent field by i, which the expected sum
				// treats as x / 2^i; i = 1 expects 1.5x. The guard e + i < 64 keeps the field
				// within its six bits.
				int e = x2_base&63;
				if ( e+i<64 ) {
					Math3D.fixedSum(x2_base,x2_base+i);
					int y2 = ( x2_base+i);
					assertEquals(1, Math3D.fixedSum(x2_base,y2)>>30);
					assertEquals(x+""+""+(x/(1<<i))+"", x+x/(1<<i), Math3D.fixedToFloat(Math3D.fixedSum(x2_base,(y2))), (x+x/(1<<i))*1e-6f);
				}
			}

			for ( int i=1; i<31; i++) {
				int e = x2_base&63;
				// Lowering the field by i scales by 2^i instead, so i = 2 expects 5x; e - i > 0
				// keeps the field above zero.
				if ( e-i>0 ) {
					Math3D.fixedSum(x2_base,x2_base-i);
					int y2 = ( x2_base-i);
					assertEquals(1, Math3D.fixedSum(x2_base,y2)>>30);
					assertEquals(x+""+""+(x*(1<<i))+"", x+x*(1<<i), Math3D.fixedToFloat(Math3D.fixedSum(x2_base,(y2))), (x+x*(1<<i))*1e-6f);
				}
			}
			
			for ( int i=1; i<31; i++) {
				int x2 = x2_base;
				int e = x2&63;
				if ( e+i<64 ) {
					// The bits above the field come from -x2, giving the negated mantissa, and the
					// field is raised by i. So y2 stands for -x / 2^i and the expected sum is x -
					// x / 2^i.
					e = -x2 & ~63;
					e |= ((x2&63)+i);
					x2 = e;
					Math3D.fixedSum(x2_base,x2);
					int y2 = x2;
					assertEquals(1, Math3D.fixedSum(x2_base,y2)>>30);
					assertEquals(x+""+""+(x/(1<<i))+"", x-x/(1<<i), Math3D.fixedToFloat(Math3D.fixedSum(x2_base,(y2))), Math.max(x*1e-8f, (x-x/(1<<i))*1e-6));
				}
			}
			
			for ( int i=1; i<31; i++) {
				// Clears the mantissa's low i bits, complements it and keeps x's exponent field,
				// so y2 is a negative value near -x. The expected sum is read back from y2 itself.
				int y2 = ~((x2_base >>i)<<i) & (~63) | (x2_base&63);
				Math3D.fixedSum(x2_base,y2);
				assertEquals(x+""+""+(-Math3D.fixedToFloat(y2))+"", x-(-Math3D.fixedToFloat(y2)), Math3D.fixedToFloat(Math3D.fixedSum(x2_base,(y2))), Math.max(x*1e-6f, (x-(-Math3D.fixedToFloat(y2)))*1e-6));
				Utils.printFixed(Math3D.fixedSum(x2_base,y2));
				// For differences of 1e-10 or less the bit-30 check is skipped.
				if ( Math.abs(x-(-Math3D.fixedToFloat(y2)))>1e-10 )
					assertEquals(1, Math3D.fixedSum(x2_base,y2)>>30);
			}
		}
	}
	
    
	/**
	 * fixedMultiplyFull must match the float product of a positive x with y and with -y within a
	 * relative 2e-4. Products with a zero factor must decode to 0.
	 */
	public void testMultiplyFloats() {
		for ( float x = .00001f; x<100000f; x*=1.1f ) {
			int x2 = Math3D.floatToFixed(x);
			for ( float y = .0001f; y<10000f; y*=1.1f ) {
				int y2 = Math3D.floatToFixed(y);
				assertEquals(x+""+""+y+""+"", x*y, Math3D.fixedToFloat(Math3D.fixedMultiplyFull(x2,y2)), (x*y)*2e-4f);
				int y2neg = Math3D.floatToFixed(-y);
				assertEquals(x+""+""+-y+""+"", x*-y, Math3D.fixedToFloat(Math3D.fixedMultiplyFull(x2,y2neg)), (x*y)*2e-4f);
			}
            
            Math3D.floatToFixed(133.2f);
		}
		assertEquals((float)(1*1), Math3D.fixedToFloat(Math3D.fixedMultiplyFull(Math3D.floatToFixed(1f),Math3D.floatToFixed(1f))),1e-4f);
		assertEquals((float)(1*0), Math3D.fixedToFloat(Math3D.fixedMultiplyFull(Math3D.floatToFixed(1f),Math3D.floatToFixed(0f))),1e-4f);
		assertEquals((float)(0*1), Math3D.fixedToFloat(Math3D.fixedMultiplyFull(Math3D.floatToFixed(0f),Math3D.floatToFixed(1f))),1e-4f);
	}
	
	/**
	 * fixedDivide(y2, x2) must give y / x within a relative 1e-4 for both signs of the dividend;
	 * the divisor stays positive.
	 */
	public void testDivideFloats() {
		for ( float x = .0001f; x<10000f; x*=1.45f ) {
			int x2 = Math3D.floatToFixed(x);
			for ( float y = .00001f; y<100000f; y*=1.1f ) {
				int y2 = Math3D.floatToFixed((y));
				assertEquals(decodeString("")+y, y/x, Math3D.fixedToFloat(Math3D.fixedDivide(y2,x2)), (y/x)*1e-4f);
				int y2neg = Math3D.floatToFixed((-y));
				assertEquals(decodeString("")+(-y), -y/x, Math3D.fixedToFloat(Math3D.fixedDivide(y2neg,x2)), (y/x)*1e-4f);
			}
		}
		assertEquals((float)(1/1), Math3D.fixedToFloat(Math3D.fixedDivide(Math3D.floatToFixed(1f),Math3D.floatToFixed(1f))),1e-4f);
		assertEquals((float)(0/1), Math3D.fixedToFloat(Math3D.fixedDivide(Math3D.floatToFixed(0f),Math3D.floatToFixed(1f))),1e-4f);
	}

	/**
	 * Multiplies y, held with 16 fraction bits, by x's encoding shifted right 15. The product is
	 * shifted left by 31 minus x's exponent field and divided by 65536, and must match x·y within
	 * 1e-9.
	 */
	public void testScaledProduct() throws Exception {
		float x = 11.23f;
		float y = 1265.513f;
		int x2 = Math3D.floatToFixed(x); 

		assertEquals(x*y, ( (Point3D_fp.fixedMulLinear((int)(65536* y),(x2>>(15))))<<(31-(x2&63))) /65536d, 1e-9); 
	}
    
    
    /**
     * multiplyColors combines two packed colors channel by channel and clears the top byte.
     * All-ones inputs give 0xfe in each channel, and a zero operand gives 0.
     */
    public void testBitMixing() {
    	int mixed = Math3D.multiplyColors(-220331997, 259194707);
    	assertEquals(6422539, mixed);

    	mixed = Math3D.multiplyColors(0xffffffff, 0xffffffff);
    	assertEquals(0x00fefefe, mixed);
    	
    	mixed = Math3D.multiplyColors(0xffffffff, 0x00000000);
    	assertEquals(0x000000, mixed);
    }
    
    
	/**
	 * sqrtTable at index (int)(x·65535), divided by 65536, must give sqrt(x) within 5e-4; for x =
	 * 0.75 the index is (int)49151.25 = 49151.
	 */
	public void testSqrtTableLookup() throws Exception {
		double tolerance = 5e-4;
		double x;
		double check;
		
		x = 0.75;
		check = Math3D.sqrtTable[(int)(x*65535)]/65536d;
		assertEquals( decodeString(""), Math.sqrt(x), check, tolerance );
		
		x = 1d;
		check = Math3D.sqrtTable[(int)(x*65535)]/65536d;
		assertEquals( decodeString(""), Math.sqrt(x), check, tolerance );

		x = .99f;
		check = Math3D.sqrtTable[(int)(x*65535)]/65536d;
		assertEquals( decodeString(""), Math.sqrt(x), check, tolerance );
		
		x = .01f;
		check = Math3D.sqrtTable[(int)(x*65535)]/65536d;
		assertEquals( decodeString(""), Math.sqrt(x), check, tolerance );
		
	}
	
	/**
	 * reciprocalTable at index (int)(x·65535) must give 1/sqrt(x) scaled by 32768, for example
	 * about 37837 for x = 0.75.
	 */
	public void testInverseSqrtTable() throws Exception {
		double tolerance = 5e-4;
		double x;
		double check;
		
		x = 0.75;
		check = Math3D.reciprocalTable[(int)(x*65535)]/32768d;
		assertEquals( 1f/ Math.sqrt(x), check, tolerance );
		
		x = 1d;
		check = Math3D.reciprocalTable[(int)(x*65535)]/32768d;
		assertEquals( 1d, check, tolerance );
		
		x = .99f;
		check = Math3D.reciprocalTable[(int)(x*65535)]/32768d;
		assertEquals( 1f/ Math.sqrt(x), check, tolerance );

		x = 0.5;
		check = Math3D.reciprocalTable[(int)(x*65535)]/32768d;
		assertEquals( 1f/ Math.sqrt(x), check, tolerance );
		
		int xmin = Integer.MIN_VALUE;
		int xmax = Integer.MAX_VALUE;
		for ( int i=0; i<2; i++) {
			xmin = Math3D.max(xmin, Math3D.reciprocalTable[i]);
			xmax = Math3D.max(xmax, Math3D.reciprocalTable[i]);

			if (i < (1 << 13)) {
            	assertEquals(0, Math3D.reciprocalTable[i]);
         	}
			for ( int j=0; j<(1<<15); j++) {
				int vx = i*i+j*j;
				for ( int k=(1<<14); k < (1<<15); k++) {

					int lengthSq = vx + k*k;
					int lvx;
					// Squared lengths below 2^30 index with >>> 15 and double the entry. Larger
					// ones index with >>> 17, a quarter-size index whose inverse square root is
					// twice as large, so both branches end at the same scale.
					if ((lengthSq >>> 30) == 0) {
						lvx = Math3D.reciprocalTable[(lengthSq >>> 15)] << 1;
					} else {
						lvx = (int)Math3D.reciprocalTable[(lengthSq >>> 17)];
					}

					// Each component is scaled by lvx, and the low 16 bits of the product are
					// dropped.
					int lx = (i * lvx) >> 16;
					int ly = (j * lvx) >> 16;
					int lz = (k * lvx) >> 16;

					// The rescaled vector may not have a squared length above 2^30 - 1, the square
					// of 1.0 with 15 fraction bits per component.
					if ((lx*lx + ly*ly + lz*lz) > (1<<30)-1 )
						throw new Exception( ""+i+decodeString("")+j+decodeString("")+k+decodeString("")+lvx+decodeString("")+(lx*lx + ly*ly + lz*lz));
				}
			}
		}
}
	
	/**
	 * addColorsClamped adds channel by channel with saturation: 0xde0023 + 0x72fa53 gives 0xfffa76
	 * = 16775798, where the red sum 0x150 is clamped to 0xff.
	 */
	public void testPackedMask() {
		assertEquals(16775798, Math3D.addColorsClamped(14549027, 7535187)&0x00ffffff);
	}
	
	/**
	 * scaleColor(level, color) scales each channel by level/256 and drops the remainder: 0xde · 64
	 * >> 8 = 55 = 0x37 and 0x23 · 64 >> 8 = 8. Level 256 leaves the channels unchanged, level 1
	 * clears them, and in every case shown the top byte comes out 0.
	 */
	public void testColorHelpers() {
		Utils.printColor(Math3D.scaleColor(0x40, 0xFEB073));
		Utils.printColor(Math3D.scaleColor(0xc0, 0xFEB073));
		
		Utils.printColor(Math3D.scaleColor(0x40, 0xFFB073) + Math3D.scaleColor(0xc0, 0xFFB073));
		// Splitting a level into 0x40 + 0xc0 loses one unit per channel through truncation, so
		// 0xff channels sum to 0xfe.
		assertEquals( 0xFEFEFE, Math3D.scaleColor(0x40, 0xFFFFFF) + Math3D.scaleColor(0xc0, 0xFFFFFF));
		assertEquals( 0xFEB072, Math3D.scaleColor(0x40, 0xFFB073) + Math3D.scaleColor(0xc0, 0xFFB073));
		assertEquals( 0x00ffffff, Math3D.scaleColor(256, 0x00ffffff));
		assertEquals( 0x00fefefe, Math3D.scaleColor(255, 0x00ffffff));
		assertEquals( 0x003f3f3f, Math3D.scaleColor(64, 0x00ffffff));
		assertEquals( 0, Math3D.scaleColor(1, 0x00ffffff));
		assertEquals( 0, Math3D.scaleColor(0, 0x00ffffff));

		int c2 = 0xffde0023;
		assertEquals( 0x00de0023, Math3D.scaleColor(256, c2));
		assertEquals( 0x00dd0022, Math3D.scaleColor(255, c2));
		assertEquals( 0x00370008, Math3D.scaleColor(64, c2));
		assertEquals( 0, Math3D.scaleColor(1, c2));
		assertEquals( 0, Math3D.scaleColor(0, c2));

		c2 = 0x72fa53;
		assertEquals( 0x0072fa53, Math3D.scaleColor(256, c2));
		assertEquals( 0x0071f952, Math3D.scaleColor(255, c2));
		assertEquals( 0x001c3e14, Math3D.scaleColor(64, c2));
		assertEquals( 0, Math3D.scaleColor(1, c2));
		assertEquals( 0, Math3D.scaleColor(0, c2));
		
		assertEquals( 0, Math3D.scaleColor(256, 0));
		assertEquals( 0, Math3D.scaleColor(255, 0));
		assertEquals( 0, Math3D.scaleColor(64, 0));
		assertEquals( 0, Math3D.scaleColor(1, 0));
		assertEquals( 0, Math3D.scaleColor(0, 0));
	}
	
    /**
     * Calls blendColor for every non-negative j, with the top byte of j as the level; nothing is
     * asserted.
     */
    public void testBitOperation() throws Exception {
    	int x=0;
		for ( int j=0; j<Integer.MAX_VALUE; j++) {
		    Math3D.blendColor(j>>>24, j);
		}

    }
	
	/**
	 * Adds blendColor results into x for every non-negative j, with a level taken from x's alpha
	 * and j's top byte. The sum wraps on overflow and nothing is asserted.
	 */
	public void testAccumulate() throws Exception {
		int x = Math3D.blendColor(132, 1121241432);
		int x3 = x>>>24;
		for ( int j=0; j<Integer.MAX_VALUE; j++) {
			int x2 = 256-((j>>>24)*x3>>8);
			x = x+Math3D.blendColor(x2, j);
		}

    }
	
	/**
	 * log2Table[n] is floor(log2 n), checked at each power of two from 1 to 2^15 and one below the
	 * next; entry 0 equals 0xffffffff.
	 */
	public void testLog2Table() throws Exception {

		assertEquals(0xffffffff, Math3D.log2Table[0]);
        assertEquals(0, Math3D.log2Table[1<<0]);
        assertEquals(0, Math3D.log2Table[(1<<1)-1]);
        assertEquals(1, Math3D.log2Table[1<<1]);
        assertEquals(1, Math3D.log2Table[(1<<2)-1]);
        assertEquals(2, Math3D.log2Table[1<<2]);
        assertEquals(2, Math3D.log2Table[(1<<3)-1]);
        assertEquals(3, Math3D.log2Table[1<<3]);
        assertEquals(3, Math3D.log2Table[(1<<4)-1]);
        assertEquals(4, Math3D.log2Table[1<<4]);
        assertEquals(4, Math3D.log2Table[(1<<5)-1]);
        assertEquals(5, Math3D.log2Table[1<<5]);
        assertEquals(5, Math3D.log2Table[(1<<6)-1]);
        assertEquals(6, Math3D.log2Table[1<<6]);
        assertEquals(6, Math3D.log2Table[(1<<7)-1]);
        assertEquals(7, Math3D.log2Table[1<<7]);
        assertEquals(7, Math3D.log2Table[(1<<8)-1]);
        assertEquals(8, Math3D.log2Table[1<<8]);
        assertEquals(8, Math3D.log2Table[(1<<9)-1]);
        assertEquals(9, Math3D.log2Table[1<<9]);
        assertEquals(9, Math3D.log2Table[(1<<10)-1]);
        assertEquals(10, Math3D.log2Table[1<<10]);
        assertEquals(10, Math3D.log2Table[(1<<11)-1]);
        assertEquals(11, Math3D.log2Table[1<<11]);
        assertEquals(11, Math3D.log2Table[(1<<12)-1]);
        assertEquals(12, Math3D.log2Table[1<<12]);
        assertEquals(12, Math3D.log2Table[(1<<13)-1]);
        assertEquals(13, Math3D.log2Table[1<<13]);
        assertEquals(13, Math3D.log2Table[(1<<14)-1]);
        assertEquals(14, Math3D.log2Table[1<<14]);
        assertEquals(14, Math3D.log2Table[(1<<15)-1]);
        assertEquals(15, Math3D.log2Table[1<<15]);
        assertEquals(15, Math3D.log2Table[(1<<16)-1]);
	}

	/**
	 * Looks up bit counts for both 16-bit halves of every non-negative j and calls
	 * Integer.bitCount, comparing neither; nothing is asserted.
	 */
	public void testPopCount() throws Exception {
		int total = 0;
		for ( int j=0; j<Integer.MAX_VALUE; j++) {
			int count = Math3D.bitCountTable[j>>>16]+Math3D.bitCountTable[j&0xffff];
			Integer.bitCount(j);
		}

    }
	
	
	
    /**
     * -256 folds under onesComplementAbs to a value with the same log2 as 255, namely 7,
     * consistent with ~(-256) = 255.
     */
    public void testLeadingZeroCount() throws Exception {
        int x = (-15531>>2)+143;
        x = 255;
        assertEquals(7, Math3D.log2(Math3D.onesComplementAbs(x)));
        x = -256;
        assertEquals(7, Math3D.log2(Math3D.onesComplementAbs(x)));

    }

    
    /**
     * Only builds a float array literal; nothing is asserted.
     */
    public void testFloatArrayLiteral() throws Exception {
		float[] array = new float[] {1.3f, 231.5f, .02f, 12.3f, 13.0f, 231.5f, .02f, 12.3f, 1.03f, 21.5f, 1.02f, 2.3f, .13f, 31.5f, 2.02f, 112.3f };
	}
    
	/**
	 * XORs each character with one of five constants chosen by its index mod 5 and returns a new
	 * String of the same length, so applying it twice restores the input. Callers here use it only
	 * to build assertion messages.
	 */
	private static String decodeString(String source) {
		char[] source2 = source.toCharArray();
		for (int i1 = 0, j1 = source2.length; i1 < j1; i1++) {
			source2[i1] ^= (i1 % 5) == 0 ? 0x4a
					: (i1 % 5) == 1 ? 0x62
							: (i1 % 5) == 2 ? 0x57
									: (i1 % 5) == 3 ? 0x53
											: 0x6a;
		}
		return new String(source2);
	}

}
