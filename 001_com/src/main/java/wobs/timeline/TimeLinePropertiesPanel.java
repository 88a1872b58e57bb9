/*
 * Builds the properties page for a timeline, with a table of events sorted by the model and a
 * startup mode combo box. Edits act on a copy of the events held by the table model. Add and edit
 * go through the modal event dialog, and remove asks for confirmation. apply writes the copy and
 * the selected mode back to the properties object. A selection listener keeps the edit and remove
 * buttons enabled only while a row is selected.
 */
package wobs.timeline;

import com.galnotec.gui.WF;
import com.galnotec.project.WobProperties;
import com.galnotec.project.WobPropertiesPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TimeLinePropertiesPanel extends WobPropertiesPanel {

	private TimeLineProperties properties;
	private JButton editButton;
	private JButton removeButton;
	/**
	 * Holds the working copy of the events; nothing reaches the properties object until apply is
	 * called.
	 */
	TimeLinePropertiesPanel$TimeLineTableModel tableModel;
	private JComboBox typeCombo;
	JTable table;

	@Override
	public void init(WobProperties props) {
		properties = (TimeLineProperties) props;
		properties.linkEventPorts();

		ActionListener listener = new TimeLinePropertiesPanel$MyActionListener(this);
		JPanel mainPanel = new JPanel();

		setLayout(new BorderLayout());
		add(decodeString(""), mainPanel); //$NON-NLS-1$

		{
			mainPanel.setLayout(new GridBagLayout());
			mainPanel.setPreferredSize(new Dimension(500, 600));
			GridBagConstraints constr = new GridBagConstraints();
			constr.insets = new Insets(5, 5, 5, 5);
			constr.weightx = 1.0;
			constr.weighty = 1.0;

			JButton button;

			button = new JButton(Messages.getString(decodeString(""))); //$NON-NLS-1$
			button.setActionCommand(decodeString("")); //$NON-NLS-1$
			button.addActionListener(listener);
			constr.gridx = 0;
			constr.gridy = 0;
			mainPanel.add(button, constr);
			editButton = new JButton(Messages.getString(decodeString(""))); //$NON-NLS-1$
			editButton.setActionCommand(decodeString("")); //$NON-NLS-1$
			editButton.addActionListener(listener);
			constr.gridx = 1;
			constr.gridy = 0;
			mainPanel.add(editButton, constr);
			removeButton = new JButton(Messages.getString(decodeString(""))); //$NON-NLS-1$
			removeButton.setActionCommand(decodeString("")); //$NON-NLS-1$
			removeButton.addActionListener(listener);
			constr.gridx = 2;
			constr.gridy = 0;
			mainPanel.add(removeButton, constr);

			constr.gridx = 3;
			constr.anchor = GridBagConstraints.EAST;
			mainPanel.add(new JLabel(Messages.getString(decodeString(""))), constr); //$NON-NLS-1$

			typeCombo = new JComboBox();
			typeCombo.addItem(Messages.getString(decodeString(""))); //$NON-NLS-1$
			typeCombo.addItem(Messages.getString(decodeString(""))); //$NON-NLS-1$
			typeCombo.addItem(Messages.getString(decodeString(""))); //$NON-NLS-1$
			// The combo's item index is used directly as the startup mode, so the order of the
			// three items must match the mode numbers the properties object stores.
			typeCombo.setSelectedIndex(properties.getStartupMode());
			constr.gridx = 4;
			constr.fill = GridBagConstraints.HORIZONTAL;
			mainPanel.add(typeCombo, constr);

			// The table works on copyEvents, so cancelling the enclosing dialog without apply
			// leaves the stored events unchanged.
			tableModel = new TimeLinePropertiesPanel$TimeLineTableModel(this, properties.copyEvents());
			table = new JTable(tableModel);

			TableDoubleClickListener mouseListener = new TableDoubleClickListener(this);

			table.addMouseListener(mouseListener);

			table.getColumnModel().getColumn(0).setPreferredWidth(100);
			table.getColumnModel().getColumn(1).setPreferredWidth(380);

			JScrollPane scrollPane = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

			scrollPane.getViewport().setFocusable(true);

			constr.gridx = 0;
			constr.gridy = 1;
			constr.fill = GridBagConstraints.BOTH;
			constr.gridwidth = 5;
			// This very large vertical weight gives nearly all extra height to the table rather
			// than to the button row.
			constr.weighty = 100000000.0;
			mainPanel.add(scrollPane, constr);

			table.getSelectionModel().addListSelectionListener(new TableSelectionListener(this));
		}

		// Nothing is selected yet, so this starts edit and remove disabled.
		updateButtons();
	}

	final void updateButtons() {
		int selectedRow = table.getSelectedRow();
		editButton.setEnabled(selectedRow != -1);
		removeButton.setEnabled(selectedRow != -1);
	}

	/**
	 * Shows the dialog and blocks until it closes. On cancel the event is left untouched and false
	 * is returned. Otherwise the new time and name are written into the event object itself, so an
	 * event already in the table changes in place.
	 */
	public boolean editEvent(TimeLineEvent ev) {
		TimeLinePropertiesPanel$EventDialog dialog = new TimeLinePropertiesPanel$EventDialog(this, ev, this.getDialog());
		WF.showCenteredWindow(dialog);
		if (dialog.isCancelled())
			return false;

		ev.setTime(dialog.getValue());
		ev.setName(dialog.getName());
		return true;
	}

	/**
	 * The new event starts at time 0 and is added, and the list re-sorted, only if the user
	 * confirms the dialog.
	 */
	public void addEvent() {
		TimeLineEvent ev = new TimeLineEvent(Messages.getString(decodeString("")), 0); //$NON-NLS-1$
		if (editEvent(ev)) {
			tableModel.addEvent(ev);
		}
	}

	public void removeSelected() {
		if (table.getSelectedRows() == null) {
			return;
		}

		int opt = JOptionPane.showConfirmDialog(this.getDialog(), Messages.getString(decodeString("")), //$NON-NLS-1$
				Messages.getString(decodeString("")), //$NON-NLS-1$
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		// Zero is YES_OPTION, so No or closing the question leaves the rows in place.
		if (opt == 0) {
			// removeRows sorts the indices and deletes from the highest down, so each removal does
			// not shift rows still to be removed.
			tableModel.removeRows(table.getSelectedRows());
		}
	}

	public void editSelected() {
		if (table.getSelectedRow() == -1)
			return;
		// The row index works directly as an index into the event list because the table shows the
		// list in its own order, without a sorter.
		TimeLineEvent event = (TimeLineEvent) tableModel.getEvents().get(table.getSelectedRow());
		editEvent(event);
		// Editing may change the time, so the list is re-sorted and the whole table refreshed;
		// this also happens after a cancel, when the order is already unchanged.
		tableModel.sortEvents();
		tableModel.fireTableDataChanged();
	}

	@Override
	public void apply() {
		// The combo index is passed as the startup mode, along with the edited event list.
		properties.updateEvents(tableModel.getEvents(), typeCombo.getSelectedIndex(), getDialog());
	}

	@Override
	public boolean validateInput() {
		// The event dialog already checks each time, so the page itself has nothing left to
		// reject.
		return true;
	}

	private static String decodeString(String s) {
		char chars[] = s.toCharArray();
		for (int i = 0, imax = chars.length; i < imax; i++)
			chars[i] = (char) (chars[i] ^ "a0z0o". //$NON-NLS-1$
					charAt(i % 5));
		return new String(chars);
	}

	private static final class TableDoubleClickListener extends MouseAdapter {
		final TimeLinePropertiesPanel panel;

		TableDoubleClickListener(TimeLinePropertiesPanel lpr) {
			super();
			this.panel = lpr;
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			// Uses the row under the pointer rather than the selection, so a double-click opens
			// the event that was clicked. A click on empty space gives -1 and is ignored.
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

	private static final class TableSelectionListener implements ListSelectionListener {
		final TimeLinePropertiesPanel panel;

		TableSelectionListener(TimeLinePropertiesPanel lpr) {
			this.panel = lpr;
		}

		public void valueChanged(ListSelectionEvent e) {
			// Skips intermediate events while a selection is still being dragged, so the buttons
			// update once the selection settles.
			if (e.getValueIsAdjusting())
				return;
			panel.updateButtons();
		}
	}
}
