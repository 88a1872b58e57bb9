package wobs.tooltip;

import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ToolTipPropertiesPanel$1 implements ChangeListener {
	final ToolTipPropertiesPanel panel;
	
	ToolTipPropertiesPanel$1(ToolTipPropertiesPanel panel) {
		this.panel = panel;
	}
	
	public void stateChanged(ChangeEvent ev) {
		((TitledBorder) this.panel.opacitySlider.getBorder()).setTitle(this.panel.formatValue(this.panel.opacitySlider.getValue()));
		this.panel.opacitySlider.repaint();
	}
}
