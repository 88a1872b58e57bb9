/*
 * A modal form with a user field, a serial field and OK/Cancel buttons, opened by
 * SerialEntryDialog. If the parent carries a message, a HelpPane showing that message with a
 * localized text is added below the fields. The buttons only set confirmed and hide the dialog;
 * the parent then reads isConfirmed and getEnteredSerial and disposes it. Within this class, the
 * user field's text is never read back.
 */
package com.galnotec.sdk;

import com.galnotec.gui.misc.HelpPane;
import com.galnotec.utils.WFStrings;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class SerialInputDialog extends JDialog implements ActionListener {
	
	private JTextField serialField; 
	private JTextField userField;
	
	private JButton okButton;
	private JButton cancelButton;
	
	/**
	 * False until OK is pressed. Cancel sets it false again, and closing the window leaves it
	 * unchanged.
	 */
	private boolean confirmed;

	/**
	 * Only its message field is read, to decide whether the help row is shown.
	 */
	final SerialEntryDialog parentDialog;
	
	public SerialInputDialog(SerialEntryDialog parentDialog,JDialog parent) {
	
		super(parent,true);
		
		this.parentDialog=parentDialog;
		
		JPanel buttonsPanel = new JPanel();
		JPanel panel1 = new JPanel();
		
		panel1.setBorder(BorderFactory.createRaisedBevelBorder());
		
		serialField = new JTextField(24);
		userField = new JTextField(24);
		
		okButton = new JButton(WFStrings.OK_BUTTON_STRING);
		// Registers OK as the root pane's default button, so Enter in either text field triggers
		// it.
		SwingUtilities.getRootPane(this).setDefaultButton(okButton);
		okButton.setActionCommand(decode(""));
		okButton.addActionListener(this);
		cancelButton = new JButton(WFStrings.CANCEL_BUTTON_STRING);
		cancelButton.setActionCommand(decode(""));
		cancelButton.addActionListener(this);
		
		GridBagLayout bagLayout1 = new GridBagLayout();
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        panel1.setLayout(bagLayout1);
        // One GridBagConstraints object is reused for every cell. Values set for an earlier cell,
        // such as gridwidth 2 from the help row, carry over into later ones.
        gridBagConstraints1.weightx = 0.5;
        gridBagConstraints1.weighty = 0.5;
        gridBagConstraints1.insets = new Insets(6, 6, 6, 6);
        
        JLabel userLabel = new JLabel(Messages.getString(decode("")));
		gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        panel1.add(userLabel,gridBagConstraints1);
		gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
		panel1.add(userField,gridBagConstraints1);
		
		JLabel serialLabel = new JLabel(Messages.getString(decode("")));
		gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        panel1.add(serialLabel,gridBagConstraints1);
		gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
		// The serial field gets its constraints through setConstraints before a plain add, which
		// places it in column 1, row 1.
		bagLayout1.setConstraints(serialField, gridBagConstraints1);
		panel1.add(serialField);
		
		// Row 2 spans both columns and exists only when the parent has a message.
		if (parentDialog.message!=null) { 
		
			final HelpPane helpPane = new HelpPane();
			helpPane.setText(decode("")+parentDialog.message+decode("")+
				Messages.getString(decode(""))
				+decode(""));
		
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = 2;
			gridBagConstraints1.gridwidth = 2;
			gridBagConstraints1.anchor = GridBagConstraints.EAST;
			panel1.add(helpPane,gridBagConstraints1);
		}
		
		buttonsPanel.add(okButton);
		buttonsPanel.add(cancelButton);
		
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.anchor = GridBagConstraints.EAST;
		bagLayout1.setConstraints(buttonsPanel, gridBagConstraints1);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(decode(""),panel1);
		getContentPane().add(decode(""),buttonsPanel);
		
		userField.requestFocus();
		
	}
	
	final boolean isConfirmed() {
		return confirmed;
	}
	
	final String getEnteredSerial() {
		// The serial is upper-cased and trimmed before the parent sees it, so validators receive
		// upper-case text.
		return serialField.getText().toUpperCase().trim();
	}
	
	/**
	 * Both buttons hide the dialog and differ only in the confirmed flag they leave behind.
	 */
	public void actionPerformed(ActionEvent e) {
		
		if (e.getActionCommand().equals(decode(""))) {
			confirmed = true;
			setVisible(false);
		} else if (e.getActionCommand().equals(decode(""))) {
			confirmed = false;
			setVisible(false);
		}
		
		
	}

    /**
     * Each char is XORed with one of five keys chosen by its index modulo 5.
     */
    private static String decode(String s) {
    	String r = "";
    	char[] data = s.toCharArray();
    	int l = data.length;
    	for (int i=0;i<l; i++) {
    		char v = data[i];
    		int j;
    		switch (i % 5) {
    		case 0:j=69;break;
    		case 1:j=126;break;
    		case 2:j=74;break;
    		case 3:j=50;break;
    		default:j=88;break;
    		}
    		data[i]=(char)(v^j);
    	}
    	r = new String(data);
    	return r;
    }
	
}
