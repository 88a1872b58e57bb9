/*
 * Read-only table model for the profile report that keeps a sorted copy of the ModelCountEntry
 * list, sums all counts once in the constructor, and derives every cell on demand from the entry
 * at that row. The columns give the model name, its path, a type name looked up by id, the entry's
 * share of the total, the raw count and the shared report icon. ProfileReportDialog reads the same
 * values back through getValueAt when it saves rows to a file.
 */
package com.galnotec.profiler;

import com.galnotec.WobHandler;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for Profile report
 * 
 */
class ProfileTableModel extends AbstractTableModel {
	private String[] columnNames;

	private int totalCount;

	Vector entries;

	final ProfileReportDialog dialog;

	/**
	 * Creates a new ProfileTableModel
	 * 
	 * @param vector
	 *            list of entries for table
	 */
	public ProfileTableModel(ProfileReportDialog dialog, Vector vector) {
		super();
		this.dialog = dialog;
		// The copy is the one that gets sorted, so the caller's Vector keeps its order; sorting
		// requires the entries to be mutually Comparable.
		entries = new Vector(vector);
		Enumeration enm = vector.elements();
		while (enm.hasMoreElements()) {
			ModelCountEntry entry = (ModelCountEntry) enm.nextElement();
			totalCount += entry.getCount();
		}

		// Sort entries for display
		Collections.sort(entries);

		String modelNamesColumnString = Messages
				.getString(decrypt("")); //$NON-NLS-1$
		String windowPathColumnString = Messages
				.getString(decrypt("")); //$NON-NLS-1$
		String windowTypeColumnString = Messages
				.getString(decrypt("")); //$NON-NLS-1$

		String profilePercentColumnString = Messages
				.getString(decrypt("")); //$NON-NLS-1$

		String callsColumnString = Messages
				.getString(decrypt("")); //$NON-NLS-1$

		columnNames = new String[] { modelNamesColumnString,
				windowPathColumnString, windowTypeColumnString,
				profilePercentColumnString, callsColumnString, "" }; //$NON-NLS-1$
	}

	public int getColumnCount() {
		return 6;
	}

	public int getRowCount() {
		return entries.size();
	}

	@Override
	public String getColumnName(int col) {
		return columnNames[col];
	}

	public ModelCountEntry getEntry(int row) {
		return (ModelCountEntry) entries.get(row);
	}

	public int getTotalCount() {
		return totalCount;
	}

	public Object getValueAt(int row, int col) {
		ModelCountEntry entry = (ModelCountEntry) entries.get(row);
		if (col == 0) {
			// The top model has no parent, so it gets a localized label here instead of its name,
			// and an empty path in column 1.
			if (entry.getModel().getParent() == null)
				return Messages
						.getString(decrypt("")); //$NON-NLS-1$
			return entry.getModel().getName();
		} else if (col == 1) {
			if (entry.getModel().getParent() == null)
				return ""; //$NON-NLS-1$
			// Drops the first character of the path, then keeps the rest from the first occurrence
			// of the given literal onward.
			String path = entry.getModel().getPath().substring(1);
			return path.substring(path.indexOf("")); //$NON-NLS-1$ not translated
		} else if (col == 2)
			return WobHandler.getName(entry.getModel().getId());
		else if (col == 3) {
			// Integer arithmetic first gives truncated tenths of a percent, then dividing as
			// double by 10 leaves one decimal: count 37 of total 120 gives 37000 / 120 = 308,
			// shown as 30.8.
			return new Double(((double) (entry.getCount() * 1000 / totalCount)) / 10);
		} else if (col == 4) {
			return new Integer(entry.getCount());
		} else if (col == 5)
			return ProfileReportDialog.icon;

		return null;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}

	@Override
	public Class getColumnClass(int column) {
		// Each column's class comes from row 0, so JTable uses number renderers for the Double and
		// Integer columns and an icon renderer for column 5; this needs at least one row, which
		// ProfilerDialog ensures by showing a message instead of the report when there are no
		// entries.
		return getValueAt(0, column).getClass();
	}
	
	/**
	 * Decrypts a string
	 * @param encrypted string to decrypt
	 * @return decrypted string
	 */
	private static String decrypt( String encrypted )
	{
		char[] decrypted = encrypted.toCharArray();
		int sz = encrypted.length();
		for ( int i = 0; i < sz; i++ )
		{
			switch ( i % 5 )
			{
			case 0:
				decrypted[i] = (char)( encrypted.charAt(i) ^ 'z' );
				break;
			case 1:
				decrypted[i] = (char)( encrypted.charAt(i) ^ '*' );
				break;
			case 2:
				decrypted[i] = (char)( encrypted.charAt(i) ^ ' ' );
				break;
			case 3:
				decrypted[i] = (char)( encrypted.charAt(i) ^ 'B' );
				break;
			case 4:
				decrypted[i] = (char)( encrypted.charAt(i) ^ 'h' );
				break;
			}
		}
		return new String(decrypted);		
	}	
}
