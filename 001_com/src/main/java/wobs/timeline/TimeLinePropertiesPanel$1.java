package wobs.timeline;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class TimeLinePropertiesPanel$1 extends MouseAdapter {
	final TimeLinePropertiesPanel panel;

	TimeLinePropertiesPanel$1(TimeLinePropertiesPanel lpr) {
		super();
		this.panel = lpr;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() >= 2) {
			int selectedRow = panel.table.rowAtPoint(e.getPoint());
			if (selectedRow != -1) {
				TimeLineEvent ev = (TimeLineEvent) this.panel.tableModel.getEvents().get(selectedRow);
				panel.editEvent(ev);
				panel.tableModel.fireTableDataChanged();
				panel.tableModel.sortEvents();
			}
		}
	}
}
