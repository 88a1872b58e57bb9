/*
 * Checks Polygon3D's point-in-triangle tests against reference answers. The triangle corners sit
 * in the screenX and screenY fields of three Vertex3D_fp objects, which containsPoint reads, while
 * edgeParityTest takes the same six values as plain ints; for every random probe the two must
 * agree.
 */
package wobs.scene3d.playertests;

import java.awt.Polygon;

import junit.framework.Assert;
import junit.framework.TestCase;

import wobs.scene3d.player.Polygon3D;
import wobs.scene3d.player.Vertex3D_fp;

public class Polygon3DTest extends TestCase {

	public void testPolygon3D() throws Exception
	{
		// Slots 0 and 1 hold the probe point, followed by the three corners as x,y pairs.
		int[] vertices = new int[]
		{
		};
		
		Vertex3D_fp[] array = new Vertex3D_fp[3];
		array[0] = new Vertex3D_fp();
		array[1] = new Vertex3D_fp();
		array[2] = new Vertex3D_fp();
		
		array[0].screenX = vertices[2];
		array[0].screenY = vertices[3];
		array[1].screenX = vertices[4];
		array[1].screenY = vertices[5];
		array[2].screenX = vertices[6];
		array[2].screenY = vertices[7];
		
		java.awt.Polygon p = new java.awt.Polygon();
		p.addPoint(array[0].screenX,array[0].screenY);
		p.addPoint(array[1].screenX,array[1].screenY);
		p.addPoint(array[2].screenX,array[2].screenY);
				
		// java.awt.Polygon serves as an independent reference: it and containsPoint must both put
		// the probe point outside.
		Assert.assertFalse(p.contains(vertices[0],vertices[1]));
		Assert.assertFalse(Polygon3D.containsPoint(vertices[0],vertices[1],array,3));

		for(int a = 0; a < 1000; a++)
		{
			// Math.random() is below 1, so corner coordinates stay below 3276.7 * 65536, about
			// 214741811, inside int range.
			vertices[0] = (int)(Math.random()*3276.7*0x10000);
			vertices[1] = (int)(Math.random()*3276.7*0x10000);
			vertices[2] = (int)(Math.random()*3276.7*0x10000);
			vertices[3] = (int)(Math.random()*3276.7*0x10000);
			vertices[4] = (int)(Math.random()*3276.7*0x10000);
			vertices[5] = (int)(Math.random()*3276.7*0x10000);
		
			java.awt.Polygon poly2 = new java.awt.Polygon();
			poly2.addPoint(vertices[0],vertices[1]);
			poly2.addPoint(vertices[2],vertices[3]);
			poly2.addPoint(vertices[4],vertices[5]);
			
			array[0].screenX = vertices[0];
			array[0].screenY = vertices[1];
			array[1].screenX = vertices[2];
			array[1].screenY = vertices[3];
			array[2].screenX = vertices[4];
			array[2].screenY = vertices[5];
			
			for(int b = 0; b < 10000; b++)
			{
				// Probes reach up to 10000 * 65536 = 655360000, beyond the corner range, so many
				// land outside the triangle while still fitting in an int.
				int tX = (int)(10000*Math.random()*0x10000);
				int tY = (int)(10000*Math.random()*0x10000);
				
				// The message records the inner index, the probe and all six corners, so a failing
				// case can be reproduced by hand.
				Assert.assertEquals( decodeString("") + b + decodeString("") + tX + decodeString("") + tY + decodeString("") + vertices[0] + decodeString("") + vertices[1] + 
						decodeString("") + vertices[2] + decodeString("") + vertices[3] + 
						decodeString("") + vertices[4] + decodeString("") + vertices[5] , Polygon3D.edgeParityTest(tX,tY,vertices[0],vertices[1],vertices[2],vertices[3],vertices[4],vertices[5]), 
						Polygon3D.containsPoint(tX,tY,array,3));
			}
		}
	}

	private static String decodeString(String str) {
		char[] ca = str.toCharArray();
		for (int j = 0; j < ca.length; j++) {
			ca[j] ^= 
				(j % 5) == 3 ? '\023' : (j % 5) == 4 ? 'a' : (j % 5) == 1 ? '!' : (j % 5) == 2 ? '&' : (j % 5) == 0 ? '^' : 0;
		}
		return new String(ca);
	}
}
