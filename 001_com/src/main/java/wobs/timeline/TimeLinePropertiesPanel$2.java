package wobs.timeline;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class TimeLinePropertiesPanel$2 implements ListSelectionListener {
	final TimeLinePropertiesPanel panel;

	TimeLinePropertiesPanel$2(TimeLinePropertiesPanel lpr) {
		this.panel = lpr;
	}

	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting())
			return;
		panel.updateButtons();
	}
}
