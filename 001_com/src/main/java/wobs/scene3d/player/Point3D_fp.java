/*
 * Fixed-point math for the 3D player, where ints carry 15 fractional bits and 32768 is 1.0, plus a
 * mutable x/y/z point that Vector3D_fp extends with a direction. The multiply variants split an
 * operand into its low 15 bits and the rest, so partial products stay inside int range. Division,
 * fixedSqrt and related helpers use Math3D's lookup tables and bit counts. rayTriangleIntersect
 * projects onto two axes and passes the result to triangleBarycentric. cubeFaces numbers its
 * corners in the order that buildBoxCorners writes them.
 */
package wobs.scene3d.player;

public class Point3D_fp {
	public int x;
	public int y;
	public int z;

	public String toString() {
		// Each raw coordinate is scaled by 1/32768 for printing, e.g. x = 49152 prints as 1.5.
		return decodeXorString("") + x * 3.0517578e-05F + decodeXorString("") + y * 3.0517578e-05F + decodeXorString("") + z * 3.0517578e-05F;
	}

	public void copyFrom(Point3D_fp P) {
		x = P.x;
		y = P.y;
		z = P.z;
	}

	public final static int fixedMul(int p1, int p2) {
		// With p = hi*32768 + lo, the product is (lo1*lo2)/32768 + lo1*hi2 + hi1*p2. For example,
		// 65536 * 65536 (2.0 * 2.0) has lo = 0 and hi = 2, which gives 2*65536 = 131072 (4.0).
		return (((p1 & 0x7fff) * (p2 & 0x7fff)) >> 15) + (p1 & 0x7fff) * (p2 >> 15) + (p1 >> 15) * p2;
	}

	public final static int fixedMulLinear(int p1, int p2) {
		// Only p1 is split. The product (lo1 * p2) stays within int range only while |p2| is below
		// 65536. For example, 16384 * 98304 (0.5 * 1.5) gives 49152 (0.75).
		return (((p1 & 0x7fff) * p2) >> 15) + (p1 >> 15) * p2;
	}

	public final static int fixedMulWide(int p1, int p2) {
		// p2 is split at bit 16 and p1 at bit 15, so the sum approximates (p1 * p2) >> 31 with the
		// lo1*lo2 term dropped.
		return (((p1 & 0x7fff) * (p2 >> 16)) >> 15) + (((p1 >> 15) * (p2 & 0xffff)) >> 16) + (p1 >> 15) * (p2 >> 16);
	}

	public final static int fixedSqrt(int p) {
		int abs = (p >> 0x1f ^ p) - (p >> 0x1f);
		// the sign of the input is restored by the final xor
		if (abs <= 0x8000) {
			// Small magnitudes are shifted up into a table index and the result is shifted back by
			// the same i. Larger ones are shifted down by their high-part log and scaled back
			// after the lookup. For negative input, the xor with -1 yields ~r, which is one less
			// than -r.
			int i = (14 - Math3D.log2Table[abs]);
			return Math3D.scaleTable[abs << (1 + i)] << i ^ p >> 0x1f;
		} else {
			int i = (1 + Math3D.log2Table[abs >> 15]);
			return Math3D.scaleTable[1 + (abs >> (i - 1))] >> i ^ p >> 0x1f;
		}
	}

	public final static int fixedDiv(int p1, int p2) {
		// Both operands are shifted left by their leading-zero counts. The quotient then carries
		// an extra factor of 2^(normA - normB + 15), and the final shift removes all but the 2^15.
		// If p2 is 0, the divisor is 0 and the division throws ArithmeticException.
		int normA = Math3D.leadingZeros(Math3D.onesComplementAbs(p1));
		int normB = Math3D.leadingZeros(Math3D.onesComplementAbs(p2));
		int r = ((p1 << normA) / ((p2 << normB) >> 15));
		return ((normB - normA) >= 0 ? (r << (normB - normA)) : (r >> (normA - normB)));
	}

	public final static int fixedDivSigned(int p1, int p2) {
		// using 1 bit signum
		int signA = ((p1 >> 31) ^ (p2 >> 31));
		p1 = (p1 >> 31 ^ p1) - (p1 >> 31);
		p2 = (p2 >> 31 ^ p2) - (p2 >> 31);
		// A divisor of at most 1.0 is looked up directly. With a dividend below 1.0 the product
		// fits in an int; otherwise fixedMulLinear on the halved dividend avoids overflow. Larger
		// divisors are shifted down by their high-part log before the lookup.
		if (p2 <= 0x8000) {
			int i = (15 - Math3D.log2Table[p2]);
			if (p1 < 0x8000) {
				return (((((Math3D.scaleTable[p2]) >> 1) * p1) >> (15 - i)) ^ signA) - signA;
			} else
				return (((fixedMulLinear(p1 >> 1, Math3D.scaleTable[p2 << i]) << i) ^ signA) - signA);
		} else {
			int i = (Math3D.log2Table[p2 >> 15]);
			return (((fixedMulLinear(p1, (Math3D.scaleTable[1 + ((p2 >> i))]) >> 1) >> i) ^ signA) - signA);
		}
	}

	public static final void transformPoint(int x, int y, int z, int[] m, Point3D_fp pout) {
		// m holds a 3x4 row-major matrix in m[0..11]. m[12..14] give per-row shifts: the high bits
		// shift left and the low byte shifts right. For example, 0x0100 doubles a row before the
		// translation m[3], m[7] or m[11] is added.
		pout.x = (((fixedMulLinear(x, m[0]) + fixedMulLinear(y, m[1]) + fixedMulLinear(z, m[2]))
				<< (m[12] >> 8))
				>> (m[12] & 0xff)) + m[3];
		pout.y = (((fixedMulLinear(x, m[4]) + fixedMulLinear(y, m[5]) + fixedMulLinear(z, m[6]))
				<< (m[13] >> 8))
				>> (m[13] & 0xff)) + m[7];
		pout.z = (((fixedMulLinear(x, m[8]) + fixedMulLinear(y, m[9]) + fixedMulLinear(z, m[10]))
				<< (m[14] >> 8))
				>> (m[14] & 0xff)) + m[11];
	}

	public final static int fixedCeil(int p1) {
		// For example, 16384 (0.5) + 32767 = 49151, which masks to 32768 (1.0), and an exact 32768
		// stays at 32768.
		return ((p1 + 32767) & ~0x7fff);
	}

	public final static int fixedFloor(int p1) {
		// Masking rounds toward negative infinity, so -16384 (-0.5) becomes -32768 (-1.0).
		return ((p1) & ~0x7fff);
	}

	public final static int fixedPow(int p1, int p2) {
		int x = p1;
		// p2 is an integer exponent read from bits 6 down to 0 by square-and-multiply, and higher
		// bits are ignored. For example, p2 = 5 gives 1, squared to 1 through bit 3, then x at bit
		// 2, x^2, x^4, and x^5 at bit 0. The products fit in an int only while values stay below
		// 46341 (about 1.41).
		int r = (p2 & 0x40) > 0 ? x : 32768;
		r = (r * r) >> 15;
		r = (p2 & 0x20) > 0 ? ((r * x) >> 15) : r;
		r = (r * r) >> 15;
		r = (p2 & 0x10) > 0 ? ((r * x) >> 15) : r;
		r = (r * r) >> 15;
		r = (p2 & 8) > 0 ? ((r * x) >> 15) : r;
		r = (r * r) >> 15;
		r = (p2 & 4) > 0 ? ((r * x) >> 15) : r;
		r = (r * r) >> 15;
		r = (p2 & 2) > 0 ? ((r * x) >> 15) : r;
		r = (r * r) >> 15;
		r = (p2 & 1) > 0 ? ((r * x) >> 15) : r;
		return r;
	}

	public static float distanceSquared(Point3D_fp p1, Point3D_fp p2) {
		// The result is in raw squared units, 2^30 times the squared distance, and is not scaled
		// back.
		float xd = p1.x - p2.x;
		float yd = p1.y - p2.y;
		float zd = p1.z - p2.z;
		return (xd * xd + yd * yd + zd * zd);
	}

	public static boolean triangleBarycentric(int x, int y, int x1, int y1, int x2, int y2, int x3, int y3, Point3D_fp b) {
		int x1_x = x - x1;
		int y1_y = y - y1;
		int x2_x1 = x2 - x1;
		int y2_y1 = y2 - y1;
		int x3_x1 = x3 - x1;
		int y3_y1 = y3 - y1;
		// b.x is the weight of vertex 2 and b.y the weight of vertex 3, each a ratio of cross
		// products scaled by 2^15. The long arithmetic keeps the products from overflowing.
		// Collinear vertices make the denominator 0, and the long division throws. For example,
		// point (1,0) in triangle (0,0),(1,0),(0,1) gives b.x = -32768/-1 = 32768 and b.y = 0.
		b.x = (int) (((((long) y1_y * x3_x1) - ((long) x1_x * y3_y1)) << 15) / (((long) y2_y1 * x3_x1) - ((long) x2_x1 * y3_y1)));
		b.y = (int) (((((long) y1_y * x2_x1) - ((long) x1_x * y2_y1)) << 15) / (((long) y3_y1 * x2_x1) - ((long) x3_x1 * y2_y1)));
		b.z = 0;
		// The point is inside or on an edge when both weights are non-negative and they sum to at
		// most 1.0.
		return (b.x >= 0 && b.y >= 0 && b.x + b.y <= 32768);
	}

	public static boolean rayTriangleIntersect(Vector3D_fp ray, int[] t, int tret, int tv0, int tv1, Point3D_fp b) {
		int p1, p2;
		int indx, indy;
		// project onto the plane orthogonal to the dominant ray axis
		if (Math3D.abs(ray.dx) >= Math3D.abs(ray.dy) && Math3D.abs(ray.dx) >= Math3D.abs(ray.dz)) {
			p1 = ray.y;
			p2 = ray.z;
			indx = 1;
			indy = 2;
		} else {
			if (Math3D.abs(ray.dy) >= Math3D.abs(ray.dz)) {
				p1 = ray.x;
				p2 = ray.z;
				indx = 0;
				indy = 2;
			} else {
				p1 = ray.x;
				p2 = ray.y;
				indx = 0;
				indy = 1;
			}
		}
		// t is a flat coordinate array, and tret, tv0 and tv1 are the offsets of the three
		// vertices' x. Only the ray origin is tested. The direction serves only to choose which
		// two axes to keep.
		return triangleBarycentric(p1, p2, t[tret + indx], t[tret + indy], t[tv0 + indx], t[tv0 + indy], t[tv1 + indx], t[tv1 + indy], b);
	}

	/**
	 * Each entry pairs three corner numbers with an axis vector of length 32768 that points to the
	 * side those corners share. For example, corners 0, 1 and 3 have bit 2 clear, so
	 * buildBoxCorners puts them at p0.z + dim/2, and the vector is +z.
	 */
	public static final Polygon3D[] cubeFaces = new Polygon3D[]{ new Polygon3D(0, 1, 3, 0, 0, 32768),
			new Polygon3D(0, 3, 2, 0, 0, 32768),

			new Polygon3D(1, 5, 7, -32768, 0, 0), new Polygon3D(1, 7, 3, -32768, 0, 0),

			new Polygon3D(2, 3, 7, 0, -32768, 0), new Polygon3D(2, 7, 6, 0, -32768, 0),

			new Polygon3D(4, 0, 2, 32768, 0, 0), new Polygon3D(4, 2, 6, 32768, 0, 0),

			new Polygon3D(4, 5, 1, 0, 32768, 0), new Polygon3D(4, 1, 0, 0, 32768, 0),

			new Polygon3D(5, 4, 6, 0, 0, -32768), new Polygon3D(5, 6, 7, 0, 0, -32768) };

	public static int[] buildBoxCorners(int[] p0, int[] dim, int[] pout) {
		if (pout == null || pout.length < 24)
			pout = new int[24];
		for (int i = 0; i < 8; i++)
			for (int j = 0; j < 3; j++)
				pout[i * 3 + j] = p0[j] + (-((i >> j) & 1) | 1) * dim[j] / 2;
		return pout;
	}

	private static String decodeXorString(String string) {
		char[] chars = string.toCharArray();
		int size = chars.length;
		int index = 0;
		while (index < size) {
			// Each character is xored with a key that repeats every five positions, so applying
			// the method twice returns the input.
			chars[index] = (char)(chars[index] ^ ((index % 5 == 0) ? 4 : ((index % 5 == 1) ? 122 : ((index % 5 == 2) ? 109 : ((index % 5 == 3) ? 31 : 79)))));
			index++;
		}
		return new String(chars);
	}

}
