/*
 * Lets the user review and confirm update items in a modal dialog. The constructor wraps the
 * caller's Vector in an UpdateTableModel and then removes items that no longer need updating, so
 * the table and the caller both see the filtered list. Selecting a row notifies an
 * UpdateSelectionListener, which is given the description pane. After the dialog closes, the
 * caller reads isConfirmed and isRememberChoice.
 */
package com.galnotec.liveupdate;

import com.galnotec.gui.misc.HelpPane;
import com.galnotec.project.Preferences;
import com.galnotec.utils.WFStrings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class UpdateSelectionDialog extends JDialog implements ActionListener {

	/**
	 * Starts true, so every way of closing except the branch that clears it counts as confirmed.
	 */
	private boolean confirmed = true;
	/**
	 * This is the same Vector object that the caller passed in and the table model holds, so
	 * removals here change what all three see.
	 */
	private Vector items;
	private JButton okButton;
	private JCheckBox rememberChoiceBox;

	public UpdateSelectionDialog(Frame parent, Vector items) {

		super(parent, Messages.getString(decode("")), true); //$NON-NLS-1$

		this.items = items;

		//Create a panel
		JPanel panel = new JPanel();
		// set a default border
		panel.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.RAISED), new EmptyBorder(10,10,10,10)));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(decode(""), panel); //$NON-NLS-1$

		//Add components
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints gridbagc = new GridBagConstraints();
      
		panel.setLayout(gridbag);
		// A weight of 1 lets the rows share any extra space when the dialog grows.
		gridbagc.weightx = 1;
		gridbagc.weighty = 1;
		gridbagc.anchor = GridBagConstraints.WEST;
		gridbagc.insets = new Insets(5,5,5,5);
      
//		 *************** LABEL ************************
		gridbagc.gridy = 0;
		gridbagc.gridx = 0;
		gridbagc.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(Messages.getString(decode(""))), gridbagc); //$NON-NLS-1$
		


//		 *************** FILE LIST **********************
		UpdateTableModel model = new UpdateTableModel(items);
		JTable fileList = new JTable(model);
		fileList.setPreferredScrollableViewportSize(new Dimension(500, 120));
		JScrollPane fileListPane = new JScrollPane(fileList);
		// Preferred widths are relative: with 20, 200, 40 and 40, the name column takes most of
		// the 500-pixel viewport.
		fileList.getColumnModel().getColumn(0).setPreferredWidth(20);
		fileList.getColumnModel().getColumn(1).setPreferredWidth(200);
		fileList.getColumnModel().getColumn(2).setPreferredWidth(40);
		fileList.getColumnModel().getColumn(3).setPreferredWidth(40);
		fileList.setShowGrid(false);
		
		gridbagc.gridy = 1;
		gridbagc.gridx = 0;
		panel.add(fileListPane, gridbagc);
		
		
//		**************** DESCRIPTION BOX *****************
		gridbagc.gridy = 2;
		gridbagc.gridx = 0;
		gridbagc.anchor = GridBagConstraints.WEST;
		// The larger top inset separates the description heading from the table above it, and it
		// is reset two lines later.
		gridbagc.insets = new Insets(20,5,5,5);
		panel.add(new JLabel(Messages.getString(decode(""))), gridbagc); //$NON-NLS-1$
		
		gridbagc.insets = new Insets(5,5,5,5);
		
		
		HelpPane description = new HelpPane();
		description.setOpaque(true);
		description.setBackground(Color.WHITE);
		gridbagc.gridy = 3;
		gridbagc.gridx = 0;
		gridbagc.fill= GridBagConstraints.BOTH;
		JScrollPane descriptionPane = new JScrollPane(description);
		descriptionPane.setPreferredSize(new Dimension(500, 200));
		panel.add(descriptionPane, gridbagc);
		gridbagc.fill= GridBagConstraints.NONE;
		
		
		// Single selection means the pane shows only one item's description at a time.
		fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		fileList.getSelectionModel().addListSelectionListener(new UpdateSelectionListener(this, description, model, descriptionPane));		
		
		// Runs after the model is built but works on the same Vector, so the table lists only
		// items that still need an update. Removing through the iterator avoids a
		// ConcurrentModificationException.
		Iterator i = items.iterator();
		while (i.hasNext()) {
			UpdateItem item = (UpdateItem)i.next();
			if (!item.isNeedsUpdate()) i.remove();
		}
		
		
		gridbagc.gridx = 0;
		gridbagc.gridy = 4;
		gridbagc.insets = new Insets(25,5,5,5);
		// The checkbox starts from the current auto-save preference.
		rememberChoiceBox = new JCheckBox(Messages.getString(decode("")), Preferences.isAutoSaveEnabled()); //$NON-NLS-1$
		panel.add(rememberChoiceBox, gridbagc);
		
		
//		************* CONTROL BUTTONS *****************
		JPanel buttonPanel = new JPanel();
		getContentPane().add(decode(""), buttonPanel); //$NON-NLS-1$
		okButton = new JButton(Messages.getString(decode("")));
		// Makes OK the default button, so pressing Enter activates it.
		SwingUtilities.getRootPane(this).setDefaultButton(okButton);
		buttonPanel.add(okButton);
		okButton.setActionCommand(decode(""));
		okButton.addActionListener(this);
		JButton cancelButton = new JButton(WFStrings.CANCEL_BUTTON_STRING);
		buttonPanel.add(cancelButton);
		cancelButton.setActionCommand(decode(""));
		cancelButton.addActionListener(this);
		
		// After the filtering above, every remaining item needs an update, so at this point OK is
		// enabled exactly when the list is non-empty.
		updateOkButton();
		
		// select the first one by default
		fileList.setRowSelectionInterval(0, 0);
		
	}
	
	/**
	 * Enables OK if any item reports isNeedsUpdate. For example, flags false and true enable it,
	 * while all false disables it.
	 */
	private void updateOkButton() {
		boolean b = false;
		Enumeration e = items.elements();
		while (e.hasMoreElements()) {
			UpdateItem item = (UpdateItem)e.nextElement();
			if (item.isNeedsUpdate()) b = true;
		}
		okButton.setEnabled(b);		
	}	
	
	public boolean isConfirmed() {
		return confirmed;
	}

	/**
	 * Meant to be read after the dialog closes, and it returns the checkbox state at that moment.
	 */
	public boolean isRememberChoice() {
		return rememberChoiceBox.isSelected();
	}
	
	/**
	 * The first matching command clears confirmed before disposing. The second only disposes and
	 * leaves confirmed unchanged. The third keeps the dialog open and recomputes whether OK is
	 * enabled.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(decode(""))) {
			confirmed = false;
			this.dispose();
		}
		else if (e.getActionCommand().equals(decode(""))) this.dispose();
		else if (e.getActionCommand().equals(decode(""))) updateOkButton();
	}
	
	/**
	 * Uses the same scheme as the progress dialog's decode, with its own five constants.
	 */
	private static String decode(String ss){
		char[] c = ss.toCharArray();
		for(int i=0,j=c.length;i<j;i++){
			c[i]^= (i%5==0?7:(i%5==1)?73:(i%5==2)?111:(i%5==3)?70:57);
		}
		return new String(c);
	}	
}
