package com.galnotec.project;

import java.awt.Dimension;
import java.awt.Point;

public interface TargetArea {

	   public void setSize(Dimension size);

	   public Dimension getSize();

	    public Point getLocation();

	    /**
	     * Set the location of the top-left corner of this area. 
	     * @param location the new location.
	     */
	    public void setLocation(Point location);
   

}
