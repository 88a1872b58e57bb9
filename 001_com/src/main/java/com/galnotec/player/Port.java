package com.galnotec.player;

import java.util.Vector;

/**
* A port of a Wob, holding the wires connected to it.
*/
public class Port
{
	protected Wob owner;
	protected int index;
	protected Wob target;

	protected Vector wires = new Vector();

	protected void remove(Wire w)
	{
		wires.remove(w);
	}

	protected Port(Wob owner, int portIndex)
	{
		this.owner = owner;
		this.index = portIndex;
	}
}
