package wobs.scene3d.player;

public class Polygon3D {
   public int vertex1;
   public int vertex2;
   public int vertex3;
   public short normalX;
   public short normalY;
   public short normalZ;
   public int shadeR;
   public int shadeG;
   public int shadeB;
   public int textureU;
   public int textureV;
   public int uvScale;
   public int materialId;
   public boolean visible;
   public boolean culled;
   public int sortKey;
   public int lightLevel;
   public int groupId;
   public int alphaLevel;
   public int flagsA;
   public int flagsB;

   public Polygon3D() {
   }

   public Polygon3D(int a, int b, int c, int nx, int ny, int nz) {
      this.vertex1 = a;
      this.vertex2 = b;
      this.vertex3 = c;
      this.normalX = (short)nx;
      this.normalY = (short)ny;
      this.normalZ = (short)nz;
   }

   public static final boolean containsPoint(
           int testX, int testY, Vertex3D_fp[] pnts, int npnts) {
      boolean test = false;

      for(int ic = 2; ic < npnts; ++ic) {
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
      boolean t1 = y1 >= testY;
      boolean t2 = y2 >= testY;
      boolean t3 = y3 >= testY;
      int shy;
      int shx;
      if (t1 != t2) {
         shx = Math3D.clampShift(16 - Math3D.leadingZerosOfOr(x1 - x2, x2 - testX));
         shy = Math3D.clampShift(16 - Math3D.leadingZerosOfOr(y2 - testY, y1 - y2));
         if ((y2 - testY >> shy) * (x1 - x2 >> shx) > (x2 - testX >> shx)
                 * (y1 - y2 >> shy) == t2) {
            ret = !ret;
         }
      }

      if (t2 != t3) {
         shx = Math3D.clampShift(16 - Math3D.leadingZerosOfOr(x2 - x3, x3 - testX));
         shy = Math3D.clampShift(16 - Math3D.leadingZerosOfOr(y3 - testY, y2 - y3));
         if ((y3 - testY >> shy) * (x2 - x3 >> shx) > (x3 - testX >> shx)
                 * (y2 - y3 >> shy) == t3) {
            ret = !ret;
         }
      }

      if (t3 != t1) {
         shx = Math3D.clampShift(16 - Math3D.leadingZerosOfOr(x3 - x1, x1 - testX));
         shy = Math3D.clampShift(16 - Math3D.leadingZerosOfOr(y1 - testY, y3 - y1));
         if ((y1 - testY >> shy) * (x3 - x1 >> shx) > (x1 - testX >> shx)
                 * (y3 - y1 >> shy) == t1) {
            ret = !ret;
         }
      }

      return ret;
   }
}
