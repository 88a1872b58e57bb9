/*
 * Holds one mesh triangle: three vertex indices, a face normal stored as shorts, and per-corner
 * texture, normal, color and edge slots with flags and a distance. Two static helpers test whether
 * a screen point lies inside a projected polygon by splitting it into a fan of triangles and
 * running a crossing-parity test on each.
 */
package wobs.scene3d.player;

public class Polygon3D {
   public int vertex0;
   public int vertex1;
   public int vertex2;
   public short normalX;
   public short normalY;
   public short normalZ;
   public int texCoord0;
   public int normal0;
   public int color0;
   public int edge0;
   public int texCoord1;
   public int texCoord2;
   public int edge1;
   public boolean flat;
   public boolean backFacing;
   public int edge2;
   public int normal1;
   public int distance;
   public int color1;
   public int normal2;
   public int color2;

   public Polygon3D() {
   }

   public Polygon3D(int a, int b, int c, int nx, int ny, int nz) {
      this.vertex0 = a;
      this.vertex1 = b;
      this.vertex2 = c;
      // Casting to short wraps any component outside -32768..32767.
      this.normalX = (short)nx;
      this.normalY = (short)ny;
      this.normalZ = (short)nz;
   }

   public static final boolean containsPoint(
           int testX, int testY, Vertex3D_fp[] pnts, int npnts) {
      boolean test = false;

      // Fan triangles share pnts[0], so a quad gives (0,1,2) and (0,2,3); with fewer than three
      // points the loop is skipped and the result is false.
      for(int ic = 2; ic < npnts; ++ic) {
         // OR-ing the results means a hit in any fan triangle counts as inside.
         test |= edgeParityTest(
                 testX,
                 testY,
                 pnts[0].screenX,
                 pnts[0].screenY,
                 pnts[ic - 1].screenX,
                 pnts[ic - 1].screenY,
                 pnts[ic].screenX,
                 pnts[ic].screenY);
      }

      return test;
   }

   // Crossing-number test of a point against one triangle; edge products are pre-shifted to avoid overflow.
   public static final boolean edgeParityTest(
           int testX, int testY, int x1, int y1, int x2, int y2, int x3, int y3) {
      boolean ret = false;
      // An edge crosses the horizontal line through the point only when its two end flags differ.
      boolean t1 = y1 >= testY;
      boolean t2 = y2 >= testY;
      boolean t3 = y3 >= testY;
      int shy;
      int shx;
      if (t1 != t2) {
         // The same shift is applied to both factors on each axis, so the two products stay on one
         // scale and can still be compared.
         shx = Math3D.clampNonNegative(16 - Math3D.leadingZerosOf(x1 - x2, x2 - testX));
         shy = Math3D.clampNonNegative(16 - Math3D.leadingZerosOf(y2 - testY, y1 - y2));
         // Each crossing on the tested side flips ret, so an odd number of crossings means inside.
         if ((y2 - testY >> shy) * (x1 - x2 >> shx) > (x2 - testX >> shx)
                 * (y1 - y2 >> shy) == t2) {
            ret = !ret;
         }
      }

      if (t2 != t3) {
         shx = Math3D.clampNonNegative(16 - Math3D.leadingZerosOf(x2 - x3, x3 - testX));
         shy = Math3D.clampNonNegative(16 - Math3D.leadingZerosOf(y3 - testY, y2 - y3));
         if ((y3 - testY >> shy) * (x2 - x3 >> shx) > (x3 - testX >> shx)
                 * (y2 - y3 >> shy) == t3) {
            ret = !ret;
         }
      }

      if (t3 != t1) {
         shx = Math3D.clampNonNegative(16 - Math3D.leadingZerosOf(x3 - x1, x1 - testX));
         shy = Math3D.clampNonNegative(16 - Math3D.leadingZerosOf(y1 - testY, y3 - y1));
         if ((y1 - testY >> shy) * (x3 - x1 >> shx) > (x1 - testX >> shx)
                 * (y3 - y1 >> shy) == t1) {
            ret = !ret;
         }
      }

      return ret;
   }
}
