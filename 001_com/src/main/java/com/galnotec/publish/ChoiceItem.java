/*
 * Pairs a display label with an enabled flag; toString returns the label, which the renderer shows
 * as the cell text.
 */
package com.galnotec.publish;

class ChoiceItem {
	private String label;
	private boolean enabled;
	final PublishDialog owner;
	ChoiceItem(PublishDialog owner, String label, boolean enabled) {
		this.owner = owner;
		this.label = label;
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public String toString() {
		return label;
	}
}
