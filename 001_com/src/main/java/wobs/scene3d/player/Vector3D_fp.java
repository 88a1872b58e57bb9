/*
 * Adds a direction (dx, dy, dz) to the fixed-point point and provides static helpers that work on
 * such origin-plus-direction pairs. rayPlaneIntersect and projectOntoPlane read a Vector3D_fp as a
 * plane: a point plus a normal. They return a 15-bit fixed-point parameter and write the hit
 * point. transformVector rotates a direction by the upper 3x3 of a matrix and can renormalize it
 * using vectorNormShift and invLength.
 */
package wobs.scene3d.player;

public class Vector3D_fp extends Point3D_fp {
	public int dx;
	public int dy;
	public int dz;

	public String toString() {
		return super.toString() + decodeXorLabel("") + dx * 3.0517578e-05F + decodeXorLabel("") + dy * 3.0517578e-05F + decodeXorLabel("") + dz * 3.0517578e-05F;
	}

	public static int rayPlaneIntersect(Point3D_fp p0, Point3D_fp p1, Vector3D_fp normal, Point3D_fp v) {
		// -32768 is the result when no parameter can be computed.
		int o = -32768;
		// d is the segment's dot product with the plane normal; a zero d means the segment is
		// parallel and nothing is computed.
		int d = fixedMulLinear(p1.x - p0.x, normal.dx) + fixedMulLinear(p1.y - p0.y, normal.dy) + fixedMulLinear(p1.z - p0.z, normal.dz);
		if (Math3D.abs(d) > 0) {
			int n = fixedMulLinear(normal.x - p0.x, normal.dx) + fixedMulLinear(normal.y - p0.y, normal.dy) + fixedMulLinear(normal.z - p0.z, normal.dz);
			int vx = Math3D.leadingZeros(Math3D.abs(d)), vy = Math3D.leadingZeros(Math3D.abs(n));
			// o is n/d in 15-bit fixed point. The leading-zero shifts keep both operands wide
			// before dividing. For example, p0.z = 0, p1.z = 65536, plane z = 32768 and normal
			// (0,0,32768) give d = 65536 and n = 32768, so o = 16384 (0.5).
			o = ((n << vy) / ((d << Math3D.clampNonNegative(vx - 15)) >> Math3D.clampNonNegative(15 - vx)) << Math3D.clampNonNegative(vx - vy) >> Math3D.clampNonNegative(vy - vx));
			// v is written only for a hit strictly between p0 and p1. Otherwise it keeps its old
			// value.
			if (o > 0 && o < 32768) {
				v.x = p0.x + fixedMulLinear(p1.x - p0.x, o);
				v.y = p0.y + fixedMulLinear(p1.y - p0.y, o);
				v.z = p0.z + fixedMulLinear(p1.z - p0.z, o);
			}
		}
		return o;
	}

	public static int projectOntoPlane(Vector3D_fp projectedSphereCenterVector,Vector3D_fp otherPlanePointVector,Point3D_fp out) {
		int o = -32768;
		// These are plain products, not fixed-point ones, so d carries an extra factor of 32768.
		// The threshold therefore requires a fixed-point dot of at least one raw unit.
		int d = otherPlanePointVector.dx*projectedSphereCenterVector.dx + otherPlanePointVector.dy * projectedSphereCenterVector.dy + otherPlanePointVector.dz*projectedSphereCenterVector.dz;
		if (Math3D.abs(d) >= 32768) {
			int n = fixedMulLinear(otherPlanePointVector.x - projectedSphereCenterVector.x, otherPlanePointVector.dx) + fixedMulLinear(otherPlanePointVector.y - projectedSphereCenterVector.y, otherPlanePointVector.dy) + fixedMulLinear(otherPlanePointVector.z - projectedSphereCenterVector.z, otherPlanePointVector.dz);
			int vx = Math3D.leadingZeros(Math3D.abs(d)), vy = Math3D.leadingZeros(Math3D.abs(n));
			o = ((n << vy) / ((d << vx) >> 15) << Math3D.clampNonNegative(vx+15 - vy) >> Math3D.clampNonNegative(vy - vx-15));
			// The result is the origin plus o times the direction.
			out.x = projectedSphereCenterVector.x + fixedMulLinear(o, projectedSphereCenterVector.dx);
			out.y = projectedSphereCenterVector.y + fixedMulLinear(o, projectedSphereCenterVector.dy);
			out.z = projectedSphereCenterVector.z + fixedMulLinear(o, projectedSphereCenterVector.dz);
		}
		return o;
	}

	public static final void transformVector(int x, int y, int z, int[] m, boolean preserve, Vector3D_fp vout) {
		if (preserve) {
			// Preserving keeps the matrix's own scale: each row's sum of products is brought back
			// by >> 15.
			vout.dx = (m[0] * x + m[1] * y + m[2] * z) >> 15;
			vout.dy = (m[4] * x + m[5] * y + m[6] * z) >> 15;
			vout.dz = (m[8] * x + m[9] * y + m[10] * z) >> 15;
		} else {
			vout.dx = m[0] * x + m[1] * y + m[2] * z;
			vout.dy = m[4] * x + m[5] * y + m[6] * z;
			vout.dz = m[8] * x + m[9] * y + m[10] * z;
			// The full-width components are shifted until the widest magnitude reaches the top
			// bits. After >> 16 their squares can be summed in invLength.
			int vshift = vectorNormShift(vout.dx, vout.dy, vout.dz);
			vout.dx <<= vshift;
			vout.dx >>= 16;
			vout.dy <<= vshift;
			vout.dy >>= 16;
			vout.dz <<= vshift;
			vout.dz >>= 16;
			// Each component is scaled by the table factor and shifted by >> 15.
			int inv = invLength(vout.dx, vout.dy, vout.dz);
			vout.dx *= inv;
			vout.dx >>= 15;
			vout.dy *= inv;
			vout.dy >>= 15;
			vout.dz *= inv;
			vout.dz >>= 15;
		}
	}

	public static int invLength(int dx, int dy, int dz) {
		int l = (dx * dx + dy * dy + dz * dz);
		// Both branches keep the index below 65536. Sums of 2^30 and above take the coarser l >>>
		// 16, whose unsigned shift also covers sums that wrapped past 2^31, and halve the entry.
		return ((l >> 30) == 0 ? (int)Math3D.reciprocalTable[l >> 14] : Math3D.reciprocalTable[l >>> 16] >> 1);
	}

	public static int vectorNormShift(int dxf, int dyf, int dzf) {
		// Xor with the sign gives ~v for negatives, so the magnitudes stay one bit short of
		// overflow.
		dxf ^= (dxf >> 0x1f);
		dyf ^= (dyf >> 0x1f);
		dzf ^= (dzf >> 0x1f);
		// The OR has the same top bit as the widest component, e.g. (3, -5, 0) becomes 3 | 4 | 0 =
		// 7.
		int l = dxf | dyf | dzf;
		return Math3D.leadingZeros(l);
	}

	private static String decodeXorLabel(String label) {
		char[] chars = label.toCharArray();
		int size = chars.length;
		int index = 0;
		while (index < size) {
			// Like Point3D_fp's helper, this xors each character with a key that repeats every
			// five positions.
			chars[index] = (char)(chars[index] ^ ((index % 5 == 0) ? 53 : ((index % 5 == 1) ? 49 : ((index % 5 == 2) ? 31 : ((index % 5 == 3) ? 85 : 87)))));
			index++;
		}
		return new String(chars);
	}
}
