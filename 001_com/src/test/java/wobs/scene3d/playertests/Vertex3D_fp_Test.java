/*
 * Holds timing loops around Vertex3D_fp instead of assertions: setUp gives one vertex fixed
 * coordinates, and benchmarkVertexUpdate projects it repeatedly. The static helpers time reads
 * across parallel arrays and fill static pools of vertices and char buffers. JUnit 3 runs only
 * test-prefixed methods, so these run only when called directly.
 */
package wobs.scene3d.playertests;

import junit.framework.TestCase;

import wobs.scene3d.player.Math3D;
import wobs.scene3d.player.Vertex3D_fp;

public class Vertex3D_fp_Test extends TestCase {

    Vertex3D_fp vertex = new Vertex3D_fp();

    public void setUp(){
        vertex.x = 122344;
        vertex.y = 222344;
        vertex.z = 12344;
    }

    public void tearDown(){

    }

    public void benchmarkVertexUpdate() throws Exception {

        int camFov = Math3D.floatToFixed(12.34f);
        int viewD = 344;
        int viewH = 244;

        // Performs 150 million projections in all, 50,000,000 passes of three calls each, with the
        // same fixed camera values.
        for(int i = 0;i < 50000000;i++){
            vertex.projectToScreen(camFov,viewD,viewH);
            vertex.projectToScreen(camFov,viewD,viewH);
            vertex.projectToScreen(camFov,viewD,viewH);
        }
    }

    private final static void benchmarkVertexArrays(){

        Vertex3D_fp[] verts = new Vertex3D_fp[10000];

        Object a,b,c;

        a = new Object();
        b = new Object();
        c = new Object();

        for(int i = 0;i < 10000;i++)
            verts[i] = new Vertex3D_fp();


        int[] src0 = new int[10000];
        int[] src1 = new int[10000];
        int[] src2 = new int[10000];
        int[] src3 = new int[10000];

        float[] srcFloats = new float[60000];

        for(int cycle = 0;cycle < 20000;cycle++){

            // index walks from 9999 down to 0 while i starts at 59994, the six-float slot for
            // index 9999. Reading six floats advances i by 6, and subtracting 12 steps back to the
            // previous slot, 59988 for index 9998.
            for(int index = 10000,i = index * 6 - 6;--index >= 0;){
                int t1 = src0[index];
                int t2 = src1[index];
                int t3 = src2[index];
                int t4 = src3[index];

                float f1 = srcFloats[i++];
                float f2 = srcFloats[i++];
                float f3 = srcFloats[i++];
                float f4 = srcFloats[i++];
                float f5 = srcFloats[i++];
                float f6 = srcFloats[i++];
                i  -= 12;
            }
        }
    }

    /**
     * Pools indexed by j from 0 to 99 that fillPools fills in step: fp[j] is a char buffer and
     * vp[j] is its matching vertex array.
     */
    private final static char[][] fp = new char[100][];
    private final static Vertex3D_fp[][] vp = new Vertex3D_fp[100][];

    private final static void fillPools(){

        for(int j = 0;j < 100;j++){

            char[] s = new char[100000];
            Vertex3D_fp[] v = new Vertex3D_fp[100];

            fp[j] = s;
            vp[j] = v;

            // Only the first 100 of the 100000 iterations write, storing char i and a new vertex
            // in each of the 100 slots; the other chars stay at their default of zero.
            for(int i = 0;i < 100000;i++){
                if(i < 100){
                    v[i] = new Vertex3D_fp();
                    s[i] = (char)i;
                }
            }
        }
    }
}
