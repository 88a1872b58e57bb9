/*
 * A modal dialog for editing one timeline event's name and time. The constructor fills both fields
 * from the given event, and the buttons and the window close box record whether the user
 * cancelled. The panel reads isCancelled, getValue and getName after the dialog returns.
 */
package wobs.timeline;

import com.galnotec.gui.misc.NumberTextField;
import com.galnotec.utils.WFStrings;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

class TimeLinePropertiesPanel$EventDialog extends JDialog {
	private NumberTextField valueField;
	private JTextField nameField;
	/**
	 * Set before every dispose path, by the button listener or by the window listener, and read by
	 * the caller after the modal dialog closes.
	 */
	boolean cancelled = false;
	final TimeLinePropertiesPanel panel;

	public boolean isCancelled() {
		return this.cancelled;
	}

	public double getValue() {
		return valueField.getDouble();
	}

	/**
	 * Overrides Component.getName, so anything that asks this dialog for its name gets the current
	 * text of the name field instead.
	 */
	@Override
	public String getName() {
		return nameField.getText();
	}

	/**
	 * Only the number field is checked, so any name, including an empty one, is accepted.
	 */
	public boolean checkInput() {
		if (!valueField.check())
			return false;
		return true;
	}

	public TimeLinePropertiesPanel$EventDialog(TimeLinePropertiesPanel panel, TimeLineEvent event, Dialog parent) {
		// Passing true makes the dialog modal, so showing it blocks the caller until one of the
		// dispose calls runs.
		super(parent, true);
		this.panel = panel;
		// Zero is DO_NOTHING_ON_CLOSE, so the close box does not dispose the window itself;
		// CancelOnCloseListener does, after marking the dialog cancelled.
		setDefaultCloseOperation(0);
		addWindowListener(new CancelOnCloseListener(this, panel));

		TimeLinePropertiesPanel$EventDialog$MyActionListener listener = new TimeLinePropertiesPanel$EventDialog$MyActionListener(
				this);

		setTitle(Messages.getString(decodeString("")));

		JPanel outerPanel = new JPanel();

		outerPanel.setBorder(
				new CompoundBorder(new BevelBorder(0), new EmptyBorder(10, 10, 10, 10)));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(decodeString(""), outerPanel);

		GridBagLayout gbLayout = new GridBagLayout();
		GridBagConstraints constr = new GridBagConstraints();

		outerPanel.setLayout(gbLayout);
		constr.weightx = 0.0D;
		constr.weighty = 0.0D;
		// Anchor 13 is GridBagConstraints.EAST, which right-aligns the labels in column 0 against
		// their fields.
		constr.anchor = 13;
		constr.insets = new Insets(5, 5, 5, 5);

		JLabel label = new JLabel(Messages.getString(decodeString("")));
		constr.gridx = 0;
		constr.gridy = 0;
		outerPanel.add(label, constr);
		this.nameField = new JTextField(10);
		this.nameField.setText(event.getName());
		constr.gridx = 1;
		// Fill 2 is HORIZONTAL, so the field stretches across its cell; it is reset to NONE
		// afterwards so the next label is not stretched.
		constr.fill = 2;
		outerPanel.add(this.nameField, constr);
		constr.fill = 0;

		label = new JLabel(Messages.getString(decodeString("")));
		constr.gridx = 0;
		constr.gridy = 1;
		outerPanel.add(label, constr);

		// The field starts with the event's current time, with a minimum of 0 and a maximum of
		// 100000000.
		this.valueField = new NumberTextField(new Double(event.getTime()), 5);
		this.valueField.setMin(0.0D);
		this.valueField.setMax(100000000.0D);

		constr.gridx = 1;
		constr.fill = 2;
		outerPanel.add(this.valueField, constr);
		constr.fill = 0;

		JPanel buttonPanel = new JPanel();
		getContentPane().add(decodeString(""), buttonPanel);

		JButton okButton = new JButton(WFStrings.OK_BUTTON_STRING);
		// Making OK the root pane's default button lets Enter confirm the dialog through the same
		// listener as a click.
		SwingUtilities.getRootPane(this).setDefaultButton(okButton);
		buttonPanel.add(okButton);
		okButton.setActionCommand(decodeString(""));
		okButton.addActionListener(listener);

		JButton cancelButton = new JButton(WFStrings.CANCEL_BUTTON_STRING);
		buttonPanel.add(cancelButton);
		cancelButton.setActionCommand(decodeString(""));
		cancelButton.addActionListener(listener);
	}

	private static String decodeString(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] = (char) (chars[i] ^ "\\!\u001e B".charAt(i % 5));
		return new String(chars);
	}

	private static final class CancelOnCloseListener extends WindowAdapter {
		final TimeLinePropertiesPanel panel;
		final TimeLinePropertiesPanel$EventDialog dialog;

		CancelOnCloseListener(TimeLinePropertiesPanel$EventDialog eventDialog,
				TimeLinePropertiesPanel lpr) {
			super();
			this.dialog = eventDialog;
			this.panel = lpr;
		}

		/**
		 * Closing the window counts as cancel, so the caller leaves the event unchanged.
		 */
		@Override
		public void windowClosing(WindowEvent e) {
			this.dialog.cancelled = true;
			this.dialog.dispose();
		}
	}
}
