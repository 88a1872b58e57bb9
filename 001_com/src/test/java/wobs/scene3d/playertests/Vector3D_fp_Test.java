/*
 * Checks the fixed-point helpers of Vector3D_fp in two ways. First, vectorNormShift followed by
 * invLength must bring a vector to unit length, with 1.0 represented as 32768. Second,
 * vectorNormShift must equal Math3D.leadingZeros of the largest absolute component. testEdgeCases
 * only prints values and constructs a vector, so it fails only if something throws.
 */
package wobs.scene3d.playertests;

import junit.framework.Assert;
import junit.framework.TestCase;

import wobs.scene3d.player.Math3D;
import wobs.scene3d.player.Vector3D_fp;
import wobs.scene3d.util.Utils;

public class Vector3D_fp_Test extends TestCase {

    public void testEdgeCases() throws Exception {

        System.out.println(xorChars(""));
        System.out.println(xorChars(""));
        System.out.println(xorChars(""));
        System.out.println(xorChars(""));
        System.out.println(xorChars(""));
        System.out.println(xorChars(""));
        System.out.println(xorChars(""));


        // -65536 and -65535 are 0xFFFF0000 and 0xFFFF0001: the low 16 bits are all clear in the
        // first and hold a single set bit in the second.
        Utils.printBits(-65536);
        Utils.printBits(-65535);
        new Vector3D_fp();
        int i = 0;
    }

    public void testNormalizeRange() throws Exception {

        int x = 0;
        int y = 0;
        int z = 0;

        x = Short.MAX_VALUE;
        y = Short.MIN_VALUE;


        // x runs to 32768 inclusive, and for each x, y covers 16384 to 32767, so the inner body
        // runs 32769 * 16384 times, about 5.4e8.
        for(x = 0;x <= Short.MAX_VALUE + 1;x++) {
            y = 0;
            z = 0;
            int normShift = Vector3D_fp.vectorNormShift(x + 1,y,z);
            // Shifting left by normShift and then arithmetic-shifting right by 16 keeps the top
            // bits of the scaled value as the component handed to invLength.
            int sx = ((x + 1) << normShift) >> 16;
            int sy = ((y ) << normShift) >> 16;
            int sz = ((z ) << normShift) >> 16;

            int normI = Vector3D_fp.invLength(sx, sy, sz);
            // Multiplying by the inverse length and shifting right by 15 yields components in
            // which 32768 stands for 1.0; that is why lengths below are scaled by
            // 3.0517578125e-05, which equals 1/32768.
            sx = (sx * normI) >> 15;
            sy = (sy * normI) >> 15;
            sz = (sz * normI) >> 15;
            Assert.assertEquals(1.0,Math.sqrt((double) (sx) * sx
            ) * 3.0517578125e-05,0.0001);
            assertTrue(sx >= 0);
            assertTrue(sy >= 0);
            assertTrue(sz >= 0);

            for(y = 16384;y < Short.MAX_VALUE + 1;y++){
                z = 0;

                normShift = Vector3D_fp.vectorNormShift(x, y, z);
                sx = ((x ) << normShift) >> 16;
                sy = ((y ) << normShift) >> 16;
                sz = ((z ) << normShift) >> 16;

                normI = Vector3D_fp.invLength(sx, sy, sz);
                sx = (sx * normI) >> 15;
                sy = (sy * normI) >> 15;
                sz = (sz * normI) >> 15;
                Assert.assertEquals(1.0,Math.sqrt(sx * sx +
                        sy * sy
                ) * 3.0517578125e-05,0.0001);
                assertTrue(sx >= 0);
                assertTrue(sy >= 0);
                assertTrue(sz >= 0);


                // The second case builds the three-component vector (x, x, y), and its length
                // check allows twice the tolerance, 0.0002.
                normShift = Vector3D_fp.vectorNormShift(x, x, y);
                sx = ((x) << normShift) >> 16;
                sy = ((x) << normShift) >> 16;
                sz = ((y) << normShift) >> 16;
                normI = Vector3D_fp.invLength(sx, sy, sz);
                sx = (sx * normI) >> 15;
                sy = (sy * normI) >> 15;
                sz = (sz * normI) >> 15;
                Assert.assertEquals("" + x + " "
                        + y, 1.0, Math.sqrt((double) (sx) * sx +
                        (double) (sy) * sy +
                        (double) (sz) * sz
                ) * 3.0517578125e-05, 0.0002);
                assertTrue(sx >= 0);
                assertTrue(sy >= 0);
                assertTrue(sz >= 0);
            }
        }
    }

    public void testCompareWithMath3D() throws Exception {

        // Starting at Integer.MAX_VALUE means negation never produces Integer.MIN_VALUE, whose
        // absolute value does not fit in an int.
        int x = Integer.MAX_VALUE;
        int y = Integer.MAX_VALUE;
        int z = Integer.MAX_VALUE;

        while(true){
            y = Integer.MAX_VALUE;

            while(true){
                z = Integer.MAX_VALUE;

                while(true){


                    assertEquals(
                            Vector3D_fp.vectorNormShift(x, y, z),
                            Math3D.leadingZeros(  Math3D.max(  Math3D.max(  Math3D.abs(  x  ),  Math3D.abs(  y  )  ),  Math3D.abs(  z  )  )  )
                    );

                    if(z == 0)
                        break;

                    // Each value alternates sign and shrinks by 0.67 each time it returns to
                    // positive, truncated by the compound assignment: 10, -10, 6, -6, 4, -4, 2,
                    // -2, 1, -1, 0. Zero is asserted before the break, so it is covered too.
                    if(z > 0)
                        z = -z;
                    else {
                        z = -z;
                        z *= 0.67;
                    }

                }

                if(y == 0)
                    break;

                if(y > 0)
                    y = -y;
                else {
                    y = -y;
                    y *= 0.67;
                }

            }

            if(x == 0)
                return;

            if(x > 0)
                x = -x;
            else {
                x = -x;
                x *= 0.67;
            }
        }
    }

    /**
     * XORs each character with one of five constants, chosen by its index modulo 5.
     */
    private static String xorChars(String src){

        char[] srcChars = src.toCharArray();

        int charCount = srcChars.length;

        for(int i = 0;i < charCount;i++){
            srcChars[i] ^= ((i % 5 == 0)?67:((i % 5 == 1)?127:((i % 5 == 2)?124:((i % 5 == 3)?121:51))));
        }

        return new String(srcChars);
    }
}
