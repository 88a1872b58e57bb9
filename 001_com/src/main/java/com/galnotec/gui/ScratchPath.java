/*
 * Holds one static, package-visible Path2D instance that every caller shares.
 */
package com.galnotec.gui;

import java.awt.geom.Path2D;

public class ScratchPath
{
	static Path2D path = new Path2D.Double();	
}
