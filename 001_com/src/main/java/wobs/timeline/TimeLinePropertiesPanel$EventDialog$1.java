package wobs.timeline;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class TimeLinePropertiesPanel$EventDialog$1 extends WindowAdapter {
	final TimeLinePropertiesPanel panel;
	final TimeLinePropertiesPanel$EventDialog dialog;

	TimeLinePropertiesPanel$EventDialog$1(TimeLinePropertiesPanel$EventDialog eventDialog,
			TimeLinePropertiesPanel lpr) {
		super();
		this.dialog = eventDialog;
		this.panel = lpr;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		this.dialog.cancelled = true;
		this.dialog.dispose();
	}
}
