package com.galnotec.player;

/** The tryout overlay as the core sees it. */
public interface ToclInterface {
	public void draw();
	public void updateBounds();
}
