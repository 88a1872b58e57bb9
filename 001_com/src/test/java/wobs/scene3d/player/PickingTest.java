/*
 * Exercises the fixed-point picking maths, where ONE stands for 1.0: a rotated and moved
 * Transform's world matrix becomes a fixed matrix that carries a triangle, rays are projected onto
 * the triangle's plane and tested for a hit and a miss, a strongly scaled-down transform must
 * still map points closely, and an eye-space vertex is projected to pixels.
 */
package wobs.scene3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PickingTest {

	/**
	 * 2 to the 15th, so values carry 15 fraction bits; ONE / 1024 is 32.
	 */
	private static final int ONE = 32768;

	/** Transform node: center, children, rotation, scale, scaleOrientation, translation */
	private static X3DNode transform(float[] rotation, int[] translation) {
		// Type 50 with the six fields in the listed order; the rotation is a float axis plus an
		// angle in radians, while center, scale and translation are fixed-point ints.
		return new X3DDefaultNode("T", 50, new X3DField[] {
			new X3DField(1, 0, new int[] {0, 0, 0}),
			new X3DField(14, 0, new X3DNode[0]),
			new X3DField(2, 0, rotation),
			new X3DField(1, 0, new int[] {ONE, ONE, ONE}),
			new X3DField(2, 0, new float[] {0, 0, 1, 0}),
			new X3DField(1, 0, translation)});
	}

	private static Vector3D_fp ray(float x, float y) {
		Vector3D_fp ray = new Vector3D_fp();
		ray.x = (int) (x * ONE);
		ray.y = (int) (y * ONE);
		ray.z = 10 * ONE;
		ray.dz = -ONE;
		return ray;
	}

	@Test
	public void transformedTriangleIsHitOnlyByARayThroughIt() {
		X3DNode t = transform(new float[] {0, 0, 1, (float) (Math.PI / 2)}, new int[] {ONE, 2 * ONE, 3 * ONE});
		t.updateTransforms(null, Math3D.setIdentity(new float[16]), 1, true);
		int[] fixedMatrix = Math3D.toFixedMatrix(t.worldMatrix, new int[16]);

		// the triangle (0,0,0) (1,0,0) (0,1,0) turned a quarter about z and moved by (1,2,3)
		int[] local = {0, 0, 0, ONE, 0, 0, 0, ONE, 0};
		int[] world = new int[9];
		Point3D_fp p = new Point3D_fp();
		for (int i = 0; i < 9; i += 3) {
			Point3D_fp.transformPoint(local[i], local[i + 1], local[i + 2], fixedMatrix, p);
			world[i] = p.x;
			world[i + 1] = p.y;
			world[i + 2] = p.z;
		}
		// Quarter turn about z, then move by (1, 2, 3): (0,0,0) goes to (1,2,3), (1,0,0) to
		// (0,1,0) then (1,3,3), and (0,1,0) to (-1,0,0) then (0,2,3).
		int[] expected = {ONE, 2 * ONE, 3 * ONE, ONE, 3 * ONE, 3 * ONE, 0, 2 * ONE, 3 * ONE};
		for (int i = 0; i < 9; i++) {
			assertEquals(expected[i], world[i], 8);
		}

		Vector3D_fp plane = new Vector3D_fp();
		plane.x = world[0];
		plane.y = world[1];
		plane.z = world[2];
		// Plane through the first world vertex with normal +z, so each projected point lies at z =
		// 3.
		plane.dz = ONE;
		Vector3D_fp hit = new Vector3D_fp();
		Point3D_fp barycentric = new Point3D_fp();

		// From the corner (1,2) the ray at (0.6, 2.3) is 0.4 left and 0.3 up, and the triangle
		// holds points with left plus up at most 1, so it hits; the ray at (0.2, 2.9) gives 0.8 +
		// 0.9 = 1.7 and misses.
		assertTrue(Vector3D_fp.projectOntoPlane(ray(0.6f, 2.3f), plane, hit) >= 0);
		assertEquals(3 * ONE, hit.z, 8);
		hit.dz = ONE;
		assertTrue(Point3D_fp.rayTriangleIntersect(hit, world, 0, 3, 6, barycentric));

		Vector3D_fp miss = new Vector3D_fp();
		Vector3D_fp.projectOntoPlane(ray(0.2f, 2.9f), plane, miss);
		miss.dz = ONE;
		assertFalse(Point3D_fp.rayTriangleIntersect(miss, world, 0, 3, 6, barycentric));
	}

	@Test
	public void scaledDownTransformKeepsFixedPointPrecision() {
		X3DNode t = transform(new float[] {0, 0, 1, 0}, new int[] {0, 0, 0});
		t.getIntArray(3)[0] = t.getIntArray(3)[1] = t.getIntArray(3)[2] = ONE / 1024;
		t.updateTransforms(null, Math3D.setIdentity(new float[16]), 1, true);
		Point3D_fp p = new Point3D_fp();
		// (1024, -512) at scale 1/1024 is (1, -0.5); the wider tolerance allows for the small
		// scale entries in the fixed matrix.
		Point3D_fp.transformPoint(1024 * ONE, -512 * ONE, 0, Math3D.toFixedMatrix(t.worldMatrix, new int[16]), p);
		assertEquals(ONE, p.x, 64);
		assertEquals(-ONE / 2, p.y, 64);
	}

	@Test
	public void vertexProjectsAroundTheImageCentre() {
		// focal length 100 pixels, image 200 x 100, vertex (1, 1, -2) in eye space
		Vertex3D_fp v = new Vertex3D_fp();
		v.x = ONE;
		v.y = ONE;
		v.z = -2 * ONE;
		// x / -z is 0.5, times focal length 100 gives 50 pixels right of centre column 100; y lies
		// 50 pixels up from centre row 50, giving row 0; screen values keep 15 fraction bits,
		// hence the shift.
		v.projectToScreen(Math3D.floatToFixed(100), 200, 100);
		assertEquals(100 + 50, v.screenX >> 15);
		assertEquals(50 - 50, v.screenY >> 15);
	}
}
