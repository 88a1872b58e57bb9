package com.galnotec.publish;

import com.galnotec.utils.WFStrings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * A simple dialog that can monitor the progress and completion of a progress task. A Swing timer fires every 200ms to update the display and poll the existing ProgressTask whose execution is started at ProgressDialog construction time.
 * 
 */
public class ProgressDialog extends JDialog implements ActionListener {

	JProgressBar progressBar;
	Timer timer;
	ProgressTask task;
	JLabel statusLabel;

	private boolean cancelled = false;

	/** Creates a modal progress dialog to track the progress of task. */
	public ProgressDialog(ProgressTask task, Frame owner) {
		super(owner, Messages.getString(decode("")), true); //$NON-NLS-1$
		this.task = task;

		progressBar = new JProgressBar(0, this.task.getMax());
		progressBar.setValue(0);

		JPanel pan = new JPanel();
		pan.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.RAISED), new EmptyBorder(
				10, 10, 10, 10)));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(decode(""), pan); //$NON-NLS-1$

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		pan.setLayout(gridbag);

		c.weightx = 1.0d;
		c.weighty = 1.0d;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(5, 5, 5, 5);
		c.gridx = 0;
		c.gridy = 0;
		pan.add(progressBar, c);

		c.gridx = 0;
		c.gridy = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		statusLabel = new JLabel(Messages.getString(decode(""))); //$NON-NLS-1$
		// Give the label a preferred width of 250 pixels.
		statusLabel.setPreferredSize(new Dimension(250, statusLabel
				.getPreferredSize().height));
		statusLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		pan.add(statusLabel, c);

		c.gridx = 0;
		c.gridy = 2;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(15, 5, 5, 5);
		JButton cancelBtn = new JButton(WFStrings.CANCEL_BUTTON_STRING);
		cancelBtn.setActionCommand(decode("")); //$NON-NLS-1$
		cancelBtn.addActionListener(this);
		pan.add(cancelBtn, c);

		timer = new Timer(200, new ProgressTimerListener(this));

		this.task.start();
		timer.start();
	}

	/** Returns true if the task was cancelled by the user via the Cancel Button. */
	public boolean isCancelled() {
		return cancelled;
	}

	/** Handles the Cancel Button by calling the task's cancel() method. */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals(decode(""))) { //$NON-NLS-1$
			cancelled = true;
			task.cancel();
		}
	}

	// XOR decoder
	private static String decode(String in) {
		String pwd = "\u0006fU\"\u0007"; //$NON-NLS-1$
		char c[] = in.toCharArray();
		for (int i = 0; i < c.length; i++) {
			c[i] = (char) (c[i] ^ pwd.charAt(i % pwd.length()));
		}
		return new String(c);
	}
}
