/*
 * Drives one profiling session in steps. showProfiler builds the dialog and places it at the top
 * of the screen; the Run button publishes the model into the temporary files folder, launches an
 * external process whose command line holds a timestamped file path in that folder, and starts
 * helper threads that are each handed this dialog. The Finish button, enabled only once a launch
 * has been tried, sends one command line to the process. showResults reads counts from that
 * timestamped file, pairs each id with a model of the hierarchy and opens ProfileReportDialog, or
 * shows a message when nothing was counted, then deletes the file; it depends on tmpFile having
 * been set by startProfiling.
 */
package com.galnotec.profiler;

import com.galnotec.gui.WF;
import com.galnotec.gui.misc.GalnoTecDialog;
import com.galnotec.project.WobModel;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFStrings;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/**
 * This dialog appears when running the profiler. The model is published for
 * profiling and the profiler process is launched.
 */
public class ProfilerDialog extends GalnoTecDialog implements ActionListener {

	/**
	 * Holds the dialog created by the latest showProfiler call; each call replaces it.
	 */
	private static ProfilerDialog instance = null;

	private WobModel model;

	/**
	 * The launched process, null before Run and again after cancelSelected or closeDialog.
	 */
	Process process;

	/**
	 * Set by startProfiling, then read and deleted by showResults.
	 */
	private File tmpFile;

	private JButton runButton;

	private JButton finishButton;

	JLabel statusLabel;

	/**
	 * Creates a new profiler dialog
	 * 
	 * @param model
	 *            first model of hierarchy
	 */
	public ProfilerDialog(WobModel model) {
		super(WF.mainFrame, Messages.getString(decrypt("")), //$NON-NLS-1$
				false, true, false, true, decrypt(""));  //$NON-NLS-1$ not translated

		this.model = model;

		Container contentPane = getContentPane();
		contentPane.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.insets = new Insets(3, 5, 3, 5);

		runButton = new JButton(Messages.getString(decrypt(""))); //$NON-NLS-1$
		runButton.setActionCommand(decrypt(""));  //$NON-NLS-1$ not translated
		runButton.addActionListener(this);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		contentPane.add(runButton, constraints);

		finishButton = new JButton(Messages
				.getString(decrypt(""))); //$NON-NLS-1$
		// Stays disabled until startProfiling has tried to launch, so sendCommand cannot be
		// reached before a process exists.
		finishButton.setEnabled(false);
		finishButton.setActionCommand(decrypt(""));  //$NON-NLS-1$ not translated
		finishButton.addActionListener(this);
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		contentPane.add(finishButton, constraints);

		JPanel panel = new JPanel();
		panel.setBorder(new EtchedBorder());
		panel.add(new JLabel(Messages.getString(decrypt("")))); //$NON-NLS-1$
		statusLabel = new JLabel(Messages.getString(decrypt(""))); //$NON-NLS-1$
		panel.add(statusLabel);
		// A wider left inset separates the status panel from the two buttons.
		constraints.insets = new Insets(3, 20, 3, 5);
		constraints.gridx = 2;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.EAST;
		// The very large x weight gives nearly all extra width to the status panel, so the buttons
		// stay close to their preferred width.
		constraints.weightx = 10000;
		constraints.gridwidth = 1;
		contentPane.add(panel, constraints);

		constraints.insets = new Insets(3, 5, 3, 5);
		constraints.gridx = 0;
		constraints.gridy = 1;
		// Spanning all three columns puts this label under both buttons and the status panel.
		constraints.gridwidth = 3;
		getContentPane().add(
				new JLabel(Messages.getString(decrypt(""))),
				constraints);

		addWindowListener(new ProcessWindowCloseListener(this));
	}

	/**
	 * Processes the events received from the dialog
	 * 
	 * @param evt
	 *            event received
	 */
	public void actionPerformed(ActionEvent evt) {
		// Run disables itself before launching, so repeated clicks cannot start a second process.
		if (evt.getActionCommand().equals(decrypt(""))) { //$NON-NLS-1$ not translated
			runButton.setEnabled(false);
			startProfiling();
		} else if (evt.getActionCommand().equals(decrypt(""))) { //$NON-NLS-1$ not translated
			sendCommand();
		}
	}

	@Override
	public void cancelSelected() {
		// Kills a still running process before the base class handles the cancel.
		if (process != null)
			process.destroy();
		process = null;
		super.cancelSelected();
	}

	/**
	 * Closes the dialog.
	 */
	final void closeDialog() {
		setVisible(false);
		dispose();
		// Only drops the reference; unlike cancelSelected it does not destroy the process.
		process = null;
	}

	/**
	 * Static method to show the profiler dialog
	 * 
	 * @param model
	 *            model for profiling session
	 */
	public static void showProfiler(WobModel model) {
		instance = new ProfilerDialog(model);

		// Position and size dialog.
		Insets insets = new Insets(0, 0, 0, 0);
		if (WF.mainFrame != null)
			insets = Toolkit.getDefaultToolkit().getScreenInsets(
					WF.mainFrame.getGraphicsConfiguration());
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension d = new Dimension(screenSize);
		// The usable width leaves out the left and right screen insets; the height is not used.
		d.width -= insets.left + insets.right;
		instance.validate();

		instance.pack();
		Dimension d2 = instance.getPreferredSize();
		// The width is clamped to the usable width and the dialog is centred in it at the top
		// inset: with 1920 usable and a preferred width of 800, x = (1920 - 800) / 2 = 560.
		if (d2.width > d.width)
			d2.width = d.width;
		instance.setSize(d2);
		int x = (d.width - instance.getSize().width) / 2;
		instance.setLocation(x + insets.left, insets.top);
		instance.setVisible(true);
	}

	/**
	 * Publishes the model for profiling and starts the profiler process.
	 */
	private void startProfiling() {
		//
		// Generate profiler output files
		//
		try {
			// A publishing failure is only printed; the launch below still runs.
			com.galnotec.publish.Publisher.buildPlayerOutput(
					WFConstants.TMPFILES_FOLDER, decrypt(""), false, com.galnotec.publish.Publisher.TYPE_FRAME_STARTER, //$NON-NLS-1$ not translated
					false, true, model, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		//
		// Launch the profiler process
		//
		try {
			// The millisecond prefix gives successive runs different file names in the same
			// folder.
			tmpFile = new File(WFConstants.TMPFILES_FOLDER.getAbsolutePath(),
					System.currentTimeMillis() + decrypt("")); //$NON-NLS-1$ not translated

			String modelPath = WFConstants.TMPFILES_FOLDER.getAbsolutePath();
			// The command is one string joining fixed pieces with the output file path and the
			// folder holding the published model.
			process = Runtime.getRuntime().exec(
					decrypt("") //$NON-NLS-1$ not translated
							+ tmpFile.getAbsolutePath() + decrypt("") + modelPath //$NON-NLS-1$ not translated
							+ decrypt("")); //$NON-NLS-1$ not translated

			ProcessCompletionTask completionTask = new ProcessCompletionTask(
					this);

			// Helper threads that watch the running process
			new Thread(new StdoutReader(this)).start();

			new Thread(new ErrorStreamPrinter(this)).start();

			new Thread(new WaitForProcessThenRun(this, completionTask)).start();

			long startTime = System.currentTimeMillis();
			new Thread(new ElapsedTimeUpdater(this, startTime)).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finishButton.setEnabled(true);
	}

	private void sendCommand() {
		if (process != null) {
			PrintWriter writer = new PrintWriter(process.getOutputStream());
			try {
				writer.println(decrypt(""));  //$NON-NLS-1$ not translated
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Closing the writer also closes the process's standard input, so the process sees end
			// of input right after this one line.
			writer.flush();
			writer.close();
		}
	}

	/**
	 * Shows the profile results in a dialog.
	 */
	final void showResults() {
		// Get the profile file, read counts and build dialog
		ProfileReader reader = new ProfileReader(tmpFile);
		Hashtable profile = reader.getProfileCounts();

		Vector models = new Vector();
		// Candidates are all descendants plus the top model itself.
		model.addDescendants(models);
		models.add(model);

		Vector entries = new Vector();

		Enumeration keys = profile.keys();
		while (keys.hasMoreElements()) {
			// Keys and values are Integers, mapping a model order number to its count.
			int id = ((Integer) keys.nextElement()).intValue();
			int count = ((Integer) profile.get(new Integer(id))).intValue();
			// This local shadows the field model; findModel returns null when no candidate has
			// this order number.
			WobModel model = findModel(models, id);
			entries.add(new ModelCountEntry(model, count));
		}

		// With no counts a message replaces the report, which also keeps ProfileTableModel from
		// reading a row 0 that does not exist.
		if (entries.size() == 0)
			JOptionPane.showMessageDialog(WF.mainFrame,
					Messages.getString(decrypt("")),
					WFStrings.INFORMATION_STRING, JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$

		else
			ProfileReportDialog.showReport(model, entries);

		// The file is deleted on both paths, so each run's results can be shown only once.
		tmpFile.delete();
	}

	/**
	 * Linear scan that returns the first model whose order number equals id, or null when none
	 * does.
	 */
	private static WobModel findModel(Vector models, int id) {
		WobModel model = null;
		Enumeration enm = models.elements();
		while (enm.hasMoreElements()) {
			WobModel candidate = (WobModel) enm.nextElement();
			if (candidate.getOrderNr() == id)
				return candidate;
		}
		return model;
	}

	
	/**
	 * Decrypts a string
	 * @param encrypted string to decrypt
	 * @return decrypted string
	 */
	private static String decrypt( String encrypted )
	{
		// Each character is XORed with one of five fixed characters picked by its position modulo
		// 5, so applying the method twice returns the input.
		char[] decrypted = encrypted.toCharArray();
		int sz = encrypted.length();
		for ( int i = 0; i < sz; i++ )
		{
			switch ( i % 5 )
			{
			case 0:
				decrypted[i] = (char)( encrypted.charAt(i) ^ 'F' );
				break;
			case 1:
				decrypted[i] = (char)( encrypted.charAt(i) ^ 'N' );
				break;
			case 2:
				decrypted[i] = (char)( encrypted.charAt(i) ^ 'q' );
				break;
			case 3:
				decrypted[i] = (char)( encrypted.charAt(i) ^ ')' );
				break;
			case 4:
				decrypted[i] = (char)( encrypted.charAt(i) ^ '#' );
				break;
			}
		}
		return new String(decrypted);		
	}	
	
}
