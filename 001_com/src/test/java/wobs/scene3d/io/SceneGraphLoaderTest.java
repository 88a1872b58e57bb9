package wobs.scene3d.io;

import junit.framework.TestCase;

import wobs.scene3d.player.X3DDefaultNode;
import wobs.scene3d.player.X3DField;
import wobs.scene3d.player.X3DNode;

public class SceneGraphLoaderTest extends TestCase {

	private static X3DNode faceSet(X3DNode[] field6) {
		X3DField[] fields = new X3DField[7];
		for (int i = 0; i < 6; i++)
			fields[i] = new X3DField(3, 3, new X3DNode[0]);
		fields[6] = new X3DField(3, 3, field6);
		return new X3DDefaultNode("", 21, fields);
	}

	public void testShapeGeometryOfEmptyFieldIsNull() {
		assertNull(SceneGraphLoader$VRMLGeometryUtils.getShapeGeometry(faceSet(new X3DNode[0])));
		assertNull(SceneGraphLoader$VRMLGeometryUtils.getShapeGeometry(faceSet(new X3DNode[1])));
	}
}
