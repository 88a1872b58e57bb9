package wobs.timeline;

import com.galnotec.utils.WFUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

class TimeLinePropertiesPanel$TimeLineTableModel extends AbstractTableModel {
	final String[] columnNames = { Messages.getString(decodeString("")),
			Messages.getString(decodeString("")) };

	private Vector events = new Vector();
	final TimeLinePropertiesPanel panel;

	public TimeLinePropertiesPanel$TimeLineTableModel(TimeLinePropertiesPanel lpr, Vector v) {
		this.panel = lpr;

		this.events = v;
	}

	public void addEvent(TimeLineEvent e) {
		this.events.add(e);
		sortEvents();
		fireTableDataChanged();
	}

	public void sortEvents() {
		Collections.sort(this.events);
	}

	public Vector getEvents() {
		return this.events;
	}

	public void removeRows(int[] rows) {
		Arrays.sort(rows);
		for (int i = rows.length - 1; i >= 0; i--) {
			this.events.remove(rows[i]);
		}
		fireTableDataChanged();
	}

	public int getColumnCount() {
		return this.columnNames.length;
	}

	public int getRowCount() {
		return this.events.size();
	}

	@Override
	public String getColumnName(int col) {
		return this.columnNames[col];
	}

	public Object getValueAt(int row, int col) {
		TimeLineEvent e = (TimeLineEvent) this.events.get(row);
		if (col == 0) {
			return WFUtils.doubleToString(e.getTime());
		}

		return e.getName();
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		TimeLineEvent e = (TimeLineEvent) this.events.get(row);

		if (col == 0) {
			e.setTime(((Double) value).doubleValue());
		} else {
			e.setName((String) value);
		}
		fireTableCellUpdated(row, col);
	}

	private static String decodeString(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] = (char) (chars[i] ^ "D\u0001~e\u007f".charAt(i % 5));
		return new String(chars);
	}
}
