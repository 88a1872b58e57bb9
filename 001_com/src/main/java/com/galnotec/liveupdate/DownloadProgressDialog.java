/*
 * Shows a modal progress dialog for a list of update items and starts the download from its
 * constructor. A DownloadProgress built from the items does the work, and its total sets the
 * progress bar's maximum. A one-second Swing timer passes this dialog to a ProgressTimerListener,
 * and the cancel button calls the downloader's cancel method.
 */
package com.galnotec.liveupdate;

import com.galnotec.utils.WFStrings;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class DownloadProgressDialog extends JDialog implements ActionListener {

	/**
	 * These fields are package-visible, so code in this package that holds the dialog can reach
	 * the bar, timer, downloader and label.
	 */
	JProgressBar progressBar;
	Timer timer;
	DownloadProgress downloader;
	JLabel statusLabel;
	
	public DownloadProgressDialog(Frame parent, Vector items) {
		
		super(parent, Messages.getString(decode("")), true); //$NON-NLS-1$

		downloader = new DownloadProgress(items);

		// The bar runs from 0 to the downloader's total, so any value set on it must use the same
		// unit as getTotal.
		progressBar = new JProgressBar(0, downloader.getTotal());
		progressBar.setValue(0);

		JPanel panel = new JPanel();
		// set a default border
		panel.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.RAISED), new EmptyBorder(10,10,10,10)));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(decode(""), panel); //$NON-NLS-1$

		//Add components
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints gridbagc = new GridBagConstraints();
		panel.setLayout(gridbag);
		gridbagc.weightx = 0;
		gridbagc.weighty = 0;
		gridbagc.anchor = GridBagConstraints.WEST;
		gridbagc.insets = new Insets(5,5,5,5);

		gridbagc.gridx = 0;
		gridbagc.gridy = 0;
		panel.add(progressBar, gridbagc);
		
		gridbagc.gridx = 0;
		gridbagc.gridy = 1;
		gridbagc.fill = GridBagConstraints.HORIZONTAL;
		statusLabel = new JLabel(Messages.getString(decode("")));
		statusLabel.setAlignmentX(JLabel.CENTER_ALIGNMENT);
		
		panel.add(statusLabel, gridbagc);
		
		gridbagc.gridx = 0;
		gridbagc.gridy = 2;
		gridbagc.fill = GridBagConstraints.NONE;
		gridbagc.anchor = GridBagConstraints.CENTER;
		gridbagc.insets = new Insets(15,5,5,5);
		JButton cancelButton = new JButton(WFStrings.CANCEL_BUTTON_STRING);
		cancelButton.setActionCommand(decode(""));
		cancelButton.addActionListener(this);
		panel.add(cancelButton, gridbagc);


		// Fires every 1000 ms on the event thread, and the listener receives the whole dialog
		// rather than just the bar.
		timer = new Timer(1000, new ProgressTimerListener(this));
		
		// Both start here, before any caller shows the dialog, because calling setVisible(true) on
		// a modal dialog blocks the caller until the dialog closes.
		downloader.start();
		timer.start();


	}

	/**
	 * A matching command only cancels the downloader and does not close the dialog.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(decode(""))) {
			downloader.cancel();
		}
		
	}		
	/**
	 * XORs each character with one of five fixed constants, chosen by the character's index modulo
	 * 5, so the key repeats every five characters.
	 */
	private static String decode(String ss){
		char[] c = ss.toCharArray();
		for(int i=0,j=c.length;i<j;i++){
			c[i]^= (i%5==0?89:(i%5==1)?124:(i%5==2)?42:(i%5==3)?34:55);
		}
		return new String(c);
	}
	
}
