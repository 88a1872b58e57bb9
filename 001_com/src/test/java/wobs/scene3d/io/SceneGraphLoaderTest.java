/*
 * Tests two SceneGraphLoader helpers on hand-built nodes: the shape geometry lookup must give null
 * for an empty or null-holding field, and fixNodeTypes, called by reflection with no scene, must
 * leave a Material's int field as it was for a version-2.1 scene.
 */
package wobs.scene3d.io;

import java.lang.reflect.Method;

import junit.framework.TestCase;

import wobs.scene3d.gui.guinodes.GUINode;
import wobs.scene3d.gui.guinodes.GUIScene;
import wobs.scene3d.nodes.Appearance;
import wobs.scene3d.nodes.IndexedFaceSet;
import wobs.scene3d.nodes.Material;
import wobs.scene3d.nodes.Shape;
import wobs.scene3d.player.X3DDefaultNode;
import wobs.scene3d.player.X3DField;
import wobs.scene3d.player.X3DNode;

public class SceneGraphLoaderTest extends TestCase {

	/**
	 * Node of type 21 with seven fields; field 6 holds the given array and the other six hold
	 * empty node arrays.
	 */
	private static X3DNode faceSet(X3DNode[] field6) {
		X3DField[] fields = new X3DField[7];
		for (int i = 0; i < 6; i++)
			fields[i] = new X3DField(3, 3, new X3DNode[0]);
		fields[6] = new X3DField(3, 3, field6);
		return new X3DDefaultNode("", 21, fields);
	}

	public void testShapeGeometryOfEmptyFieldIsNull() {
		// An empty array and an array with one null entry both count as no geometry.
		assertNull(SceneGraphLoader$VRMLGeometryUtils.getShapeGeometry(faceSet(new X3DNode[0])));
		assertNull(SceneGraphLoader$VRMLGeometryUtils.getShapeGeometry(faceSet(new X3DNode[1])));
	}

	public void testVersion21ReadAsFloatSkipsPre21ShapeFix() throws Exception {
		X3DField[] mf = new X3DField[9];
		for (int i = 0; i < 9; i++)
			mf[i] = new X3DField(1, 3, i == 7 ? (Object) new float[] { 50f } : new int[] { 7 });
		X3DField[] gf = new X3DField[18];
		for (int i = 0; i < 18; i++)
			gf[i] = new X3DField(1, 3, new int[] { 3 });
		Material material = new Material("m", mf);
		Shape shape = new Shape("s", new X3DField[] {
				new X3DField(3, 3, new X3DNode[] { new Appearance("a", new X3DField[] { new X3DField(3, 3, new X3DNode[] { material }) }) }),
				new X3DField(3, 3, new X3DNode[] { new IndexedFaceSet("g", gf) }) });
		Method fix = SceneGraphLoader.class.getDeclaredMethod("fixNodeTypes", GUIScene.class, GUINode.class, double.class);
		fix.setAccessible(true);
		// 2.1f widened to double is about 2.0999999, just below 2.1; the test expects it to be
		// treated as version 2.1 anyway.
		fix.invoke(null, null, shape, (double) 2.1f);
		assertEquals(7, material.getInt(8));
	}
}
