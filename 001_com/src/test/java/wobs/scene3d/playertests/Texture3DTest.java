/*
 * Tests Texture3D.halveImage by checking that a 2x2 image halves to one pixel matching a reference
 * average. The reference is computed here on packed 0xRRGGBB ints. The helpers split colours into
 * 8-bit channels and compare each channel within a tolerance. Two benchmark loops time halveImage
 * and Math3D.scaleImageNearest. JUnit 3 runs only methods whose names start with "test", so the
 * benchmarks run only when called directly.
 */
package wobs.scene3d.playertests;

import com.galnotec.player.WfImage;

import junit.framework.TestCase;

import wobs.scene3d.player.Math3D;
import wobs.scene3d.player.Texture3D;

public class Texture3DTest extends TestCase {

    Texture3D texture;

    /**
     * Runs before each test and fills a 5x5 grid in which each pixel packs red, green and blue
     * from x+y gradients, the same pattern testMipmapColors uses.
     */
    public void setUp(){
        texture = new Texture3D();

        int width = 5;
        int height = 5;

        int[] pixels = new int[width * height];

        for(int y = 0;y < height;y++)
            for(int x = 0;x < height;x++)
                pixels[x + y * width] = ((x * 50 + y * 50) << 16) | ((x * 47 + y * 47) << 8) | (x + y);

    }

    public void benchmarkResample() throws Exception {

        WfImage src = new WfImage(512,512,null,0);
        WfImage dst = new WfImage(256,256,null,0);

        // Repeats 32767 halvings with the same source and destination images.
        for(int i = 0;i < 32767;i++){
            Texture3D.halveImage(src,dst,8,8);
        }
    }

    public void benchmarkMath3DCopy() throws Exception {

        int[] pixels = new int[533 * 513];

        for(int i = 0;i < 8191;i++){
            // Passes one array as both source and destination, 8191 times.
            Math3D.scaleImageNearest(pixels,pixels,503,256,0,0,503,533,0,0,256,512);
        }
    }

    public void testMipmapColors() {

        int width = 2;
        int height = 2;

        WfImage src = new WfImage(width,height,null,0);
        int[] pixels = src.getPixels();

        // Pixel (x,y) gets red (x+y)*50, green (x+y)*47 and blue x+y, so this 2x2 grid holds 0,
        // (50,47,1) twice and (100,94,2).
        for(int y = 0;y < height;y++)
            for(int x = 0;x < height;x++)
                pixels[x + y * width] = ((x * 50 + y * 50) << 16) | ((x * 47 + y * 47) << 8) | (x + y);


        // The first round passes a null destination, and the second passes the one-pixel result
        // back in as destination.
        WfImage mipMap = Texture3D.halveImage(src,null,width,height);

        assertEquals(1,mipMap.getPixels().length);

        // Per channel, red is (0+50+50+100)/4 = 50, green is (0+47+47+94)/4 = 47 and blue is
        // (0+1+1+2)/4 = 1.
        int expected = averageFourColors(pixels[0], pixels[1], pixels[2], pixels[3]);
        assertColorEquals(expected,mipMap.getPixels()[0]);

        // Only green is non-zero: 0x11+0x0F+0x0D+0x0B = 56, so the expected average is 14
        // (0x0E00), with red and blue 0.
        pixels[0] = 0x1100;
        pixels[1] = 0xF00;
        pixels[2] = 0xD00;
        pixels[3] = 0xB00;

        mipMap = Texture3D.halveImage(src,mipMap,width,height);

        expected = averageFourColors(pixels[0], pixels[1], pixels[2], pixels[3]);
        assertColorEquals(expected,mipMap.getPixels()[0]);
    }

    private void assertColorEquals(int expected, int actual) {
        assertColorEquals(expected,actual,2);
    }

    /**
     * Compares only the low 24 bits as three 8-bit channels, each within colorVariance; the top
     * byte is ignored, so alpha never causes a failure.
     */
    private void assertColorEquals(int expected, int actual, int colorVariance) {
        int r = (expected >> 16) & 0xFF;
        int g = (expected >> 8) &0xFF;
        int b = expected & 0xFF;

        int ra = (actual >> 16) & 0xFF;
        int ga = (actual >> 8) &0xFF;
        int ba = actual & 0xFF;

        assertEquals(r,ra,colorVariance);
        assertEquals(g,ga,colorVariance);
        assertEquals(b,ba,colorVariance);
    }

    /**
     * Each masked channel is summed, shifted one place further right than its position to halve
     * it, then shifted back; for example, red 0x40 and 0x20 sum to 0x600000, >>17 gives 0x30 and
     * <<16 restores 0x300000.
     */
    private int blendTwoColors(int colorA, int colorB) {

        return
                (
                    ((colorA & 0x00FF0000) + (colorB & 0x00FF0000)) >> 17 << 16
                    |
                    ((colorA & 0x0000FF00) + (colorB & 0x0000FF00)) >> 9 << 8
                    |
                    ((colorA & 0x000000FF) + (colorB & 0x000000FF)) >> 1
                );
    }

    /**
     * Each channel sum, at most 4*255, is shifted two extra places to divide by 4 with truncation
     * and then put back in place; the masks drop alpha.
     */
    private int averageFourColors(int colorA, int colorB, int colorC, int colorD) {

        return
                (
                    ((colorA & 0x00FF0000) + (colorB & 0x00FF0000) + (colorC & 0x00FF0000)
                        + (colorD & 0x00FF0000)) >> 18 << 16
                    |
                    ((colorA & 0x0000FF00) + (colorB & 0x0000FF00) + (colorC & 0x0000FF00)
                        + (colorD & 0x0000FF00)) >> 10 << 8
                    |
                    ((colorA & 0x000000FF) + (colorB & 0x000000FF) + (colorC & 0x000000FF)
                        + (colorD & 0x000000FF)) >> 2
                );
    }
    /**
     * Averages all four bytes, alpha included, without unpacking. The >>1 halves every byte, and
     * the 0x7F7F7F7F mask clears bits that slid in from the neighbour byte or from sign extension,
     * so pair sums never carry across bytes. Shift binds tighter than &, so each pair sum is
     * halved, then masked. Low bits are lost at each halving: four bytes of 3 give 1 per pair, 2
     * in total, against an exact average of 3.
     */
    private int averageFourPacked(int colorA, int colorB, int colorC, int colorD) {

        return
                    ((
                        (
                            ((colorA >> 1) & 0x7F7F7F7F) + ((colorB >> 1)& 0x7F7F7F7F)
                        ) >> 1 & 0x7F7F7F7F
                    ) + (
                        (
                            ((colorC >> 1) & 0x7F7F7F7F) + ((colorD >> 1)& 0x7F7F7F7F)
                        ) >> 1 & 0x7F7F7F7F
                    ));
    }

    /**
     * Computes the same expression as averageFourPacked, so the same truncation applies.
     */
    private int averageFourPackedAlt(int colorA, int colorB, int colorC, int colorD) {

        return
                    ((
                        (
                            ((colorA >> 1) & 0x7F7F7F7F) + ((colorB >> 1)& 0x7F7F7F7F)
                        ) >> 1 & 0x7F7F7F7F
                    ) + (
                        (
                            ((colorC >> 1) & 0x7F7F7F7F) + ((colorD >> 1)& 0x7F7F7F7F)
                        ) >> 1 & 0x7F7F7F7F
                    ));
    }

}
