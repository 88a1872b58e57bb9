package com.galnotec.project;

/**
 * Remembers the original ports and settings of a wire so that they can be
 * connected again.
 */
class WireReconnector {
	final WobModel owner;
	WireModel wire;
	WireParameter parameter;
	Port from, to;

	WireReconnector(final WobModel owner, final WireModel wire) {
		this.owner = owner;
		parameter = null;
		this.wire = wire;
		if (wire.getWireParameter() != null) {
			parameter = (WireParameter) wire.getWireParameter().clone();
		}
		from = wire.getPort1().getOriginal();
		to = wire.getPort2().getOriginal();
	}

	public void restore() {
		// connect the original ports again
		WireModel w = Port.connectPorts(from, to, parameter, null);

		// copy properties
		w.setColor(wire.getColorID());
		w.setBreakPoint(wire.isBreakPoint());
		w.setEnabled(wire.isEnabled());
	}
}
