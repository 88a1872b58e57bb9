/*
 * Repeats two forms of an all-three-invW-below-threshold check over a billion times on freshly
 * constructed vertices, asserting nothing, so the test passes unless something throws.
 */
package wobs.scene3d.playertests;

import junit.framework.TestCase;

import wobs.scene3d.player.Vertex3D_fp;
import wobs.scene3d.player.X3DScene;

public class SceneGraphTest extends TestCase {

	X3DScene scene;
	
	@Override
	protected void setUp() throws Exception 
	{
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception 
	{
		scene = null;
		super.tearDown();
	}

	public void testNothing() throws Exception 
	{
	}
	
	public void testSceneGraph() throws Exception
	{
		int threshold = 0;
		Vertex3D_fp a = new Vertex3D_fp();
		Vertex3D_fp b = new Vertex3D_fp();
		Vertex3D_fp c = new Vertex3D_fp();
		
		for(int x = Integer.MAX_VALUE>>1; --x >= 0; )
		{
			int flag = 0;
			// compares the branching test with the sign-bit test
			if(((threshold > a.invW) && (threshold > b.invW) && (threshold > c.invW)) == true) flag = 1;
			// (v - threshold)>>31 is -1 when v is below threshold and 0 otherwise, barring
			// overflow, so the AND of the three is -1 only when all three are below.
			flag = flag|((a.invW-threshold)>>31&(b.invW-threshold)>>31&(c.invW-threshold)>>31);
		}
	}
}
