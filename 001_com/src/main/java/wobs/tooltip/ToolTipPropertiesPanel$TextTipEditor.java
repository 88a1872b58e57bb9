/*
 * A modal dialog for editing tooltip text, foreground and background colours, and a three-entry
 * type choice. The caller builds it with the starting values, shows it, then checks isConfirmed
 * and reads the getters. The type combo's first selection comes from the owning panel's font style
 * value, not from popupType. The OK and Cancel action commands set the confirmed flag and close
 * the dialog.
 */
package wobs.tooltip;

import com.galnotec.gui.misc.ColorButton;
import com.galnotec.utils.WFStrings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ToolTipPropertiesPanel$TextTipEditor extends JDialog implements ActionListener {
	final ToolTipPropertiesPanel owner;
	
	public ToolTipPropertiesPanel$TextTipEditor(ToolTipPropertiesPanel ttpp, JDialog owner, int popupType, String content, Color fg, Color bg) {
		// The final true makes the dialog modal to the given owner dialog.
		super(owner, Messages.getString(decode("")), true);
		
		this.owner = ttpp;
		JPanel panel;
		GridBagLayout gbl;
		GridBagConstraints gbc;

		panel = new JPanel();
		gbl = new GridBagLayout();
		panel.setLayout(gbl);
		gbc = new GridBagConstraints();
		gbc.weightx = 1d;
		gbc.weighty = 1d;
		gbc.insets = new Insets(3, 5, 3, 5);

		// adds the foreground color
		foregroundLabel = new JLabel(Messages.getString(decode("")));
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0d;
		gbc.anchor = GridBagConstraints.EAST;
		panel.add(foregroundLabel, gbc);
		foregroundButton = new ColorButton(fg);
		gbc.gridx = 1;
		// Grid bag gives a column the largest weightx of its cells, so 10000 here against 1 for
		// the label column puts nearly all spare width into the control column.
		gbc.weightx = 10000.0d;
		gbc.anchor = GridBagConstraints.WEST;
		panel.add(foregroundButton, gbc);

		backgroundLabel = new JLabel(Messages.getString(decode("")));
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 1.0d;
		gbc.anchor = GridBagConstraints.EAST;
		panel.add(backgroundLabel, gbc);
		backgroundButton = new ColorButton(bg);
		gbc.gridx = 1;
		gbc.weightx = 10000.0d;
		gbc.anchor = GridBagConstraints.WEST;
		panel.add(backgroundButton, gbc);

		typeLabel = new JLabel(Messages.getString(decode("")));
		gbc.weightx = 1.0d;
		gbc.insets = new Insets(3, 15, 3, 5);
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.EAST;
		panel.add(typeLabel, gbc);
		gbc.insets = new Insets(3, 5, 3, 5);
		typeCombo = new JComboBox(new Object[] {Messages.getString(decode("")),Messages.getString(decode("")), Messages.getString(decode(""))});
		typeCombo.setPreferredSize(new Dimension(100, typeCombo.getPreferredSize().height));
		// Font style 1 and 2 select the same combo index; any other value, including negatives,
		// selects entry 0.
		switch (ttpp.properties.getFontStyle()) {
		case 1:
			typeCombo.setSelectedIndex(1);
			break;
		case 2:
			typeCombo.setSelectedIndex(2);
			break;
		default:
			typeCombo.setSelectedIndex(0);
			break;
		}
		gbc.gridx = 3;
		gbc.weightx = 10000.0d;
		gbc.anchor = GridBagConstraints.WEST;
		panel.add(typeCombo, gbc);

		textArea = new JTextArea(content);
		textArea.setTabSize(0);
		JScrollPane scroller = new JScrollPane(textArea);
		scroller.setPreferredSize(new Dimension(350, 200));
		gbc.gridx = 0;
		gbc.gridy = 2;
		// Spanning all four columns with fill BOTH lets the text area grow in both directions as
		// the dialog is resized.
		gbc.gridwidth = 4;
		gbc.fill = GridBagConstraints.BOTH;
		panel.add(scroller, gbc);

		JPanel panel2 = new JPanel();
		JButton okB = new JButton(WFStrings.OK_BUTTON_STRING);
		JButton cancelB = new JButton(WFStrings.CANCEL_BUTTON_STRING);
		// Makes the Enter key trigger the OK button.
		this.getRootPane().setDefaultButton(okB);
		panel2.add(okB);
		okB.setActionCommand(decode(""));
		okB.addActionListener(this);
		panel2.add(cancelB);
		cancelB.setActionCommand(decode(""));
		cancelB.addActionListener(this);

		this.getContentPane().setLayout(new BorderLayout());
		// BorderLayout's add(String, Component) takes the decoded string as the region name, so
		// the decoded text must be a name BorderLayout accepts.
		this.getContentPane().add(decode(""), panel);
		this.getContentPane().add(decode(""), panel2);
	}

	/**
	 * Stays false unless the second action branch runs, so closing the window by its frame counts
	 * as not confirmed.
	 */
	private boolean confirmed = false;

	public boolean isConfirmed() {
		return confirmed;
	}

	public void actionPerformed(ActionEvent ev) {
		// The first command clears the flag and the second sets it, and both close the dialog; any
		// other command is ignored.
		if (ev.getActionCommand().equals(decode(""))) {
			confirmed = false;
			this.dispose();
		} else if (ev.getActionCommand().equals(decode(""))) {
			confirmed = true;
			this.dispose();
		}
	}

	/**
	 * @return Returns the type.
	 */
	public int getTipMode() {
		// Returns 0 to 2 in combo order, or -1 if nothing is selected.
		return typeCombo.getSelectedIndex();
	}

	/**
	 * @return Returns the text.
	 */
	public String getText() {
		return textArea.getText();
	}

	/**
	 * @return Returns the foreground.
	 */
	public Color getForegroundColor() {
		return foregroundButton.getColor();
	}

	/**
	 * @return Returns the background.
	 */
	public Color getBackgroundColor() {
		return backgroundButton.getColor();
	}

	/**
	 * XORs each character with a key picked by its index mod 5, so the length is kept and applying
	 * it twice gives back the input.
	 */
	private static String decode(String str) {
		char[] chrs = str.toCharArray();
		int chrsl = chrs.length;
		for (int i = 0; i < chrsl; i++) {
			int o;
			char c = chrs[i];
			switch (i % 5) {
			case 0:
				o = 35;
				break;
			case 1:
				o = 38;
				break;
			case 2:
				o = 58;
				break;
			case 3:
				o = 18;
				break;
			default:
				o = 58;
				break;
			}
			chrs[i] = (char) (c ^ o);
		}
		return new String(chrs);
	}

	private JTextArea textArea;
	private JLabel foregroundLabel;
	private JLabel backgroundLabel;
	private JComboBox typeCombo;
	private JLabel typeLabel;
	private ColorButton foregroundButton;
	private ColorButton backgroundButton;

}
