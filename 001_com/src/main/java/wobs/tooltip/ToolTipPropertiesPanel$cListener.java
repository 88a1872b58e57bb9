/*
 * A change listener that reruns the owning panel's updateEnabledStates whenever the watched
 * component changes.
 */
package wobs.tooltip;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ToolTipPropertiesPanel$cListener implements ChangeListener {
	final ToolTipPropertiesPanel panel;
	ToolTipPropertiesPanel$cListener(ToolTipPropertiesPanel ttpp) {
		this.panel = ttpp;
	}
	public void stateChanged(ChangeEvent ev) {
		panel.updateEnabledStates();
	}
}
