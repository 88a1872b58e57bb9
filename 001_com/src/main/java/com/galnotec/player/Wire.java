package com.galnotec.player;

/**
 * A wire from an outport of one wob to an inport of another. via is the value wob that is
 * delivered instead of the sender (a constant wire parameter, or the sender of a queued wire).
 */
public class Wire implements Cloneable {
	protected Port from, to;
	protected Wob via;

	protected Wire(Port from, Port to, Wob via) {
		this.from = from; this.to = to; this.via = via;
	}

	public Object clone() {
		try { return super.clone(); }
		catch (CloneNotSupportedException e) { throw new InternalError(e.toString()); }
	}
}
