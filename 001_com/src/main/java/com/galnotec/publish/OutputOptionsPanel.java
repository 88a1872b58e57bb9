package com.galnotec.publish;

import com.galnotec.gui.WF;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OutputOptionsPanel extends JPanel implements ActionListener {

	private PublishDialog owner;
	// Mode
	private JComboBox modeCombo;
	private JPanel optionsPanel;
	private final static int MODE_SINGLE = 0;
	private final static int MODE_MULTI = 1;
	// Export options
	private ExportOptionsPanel singlePanel;
	private ExportFormatPanel multiPanel;

	public OutputOptionsPanel(PublishDialog owner) {
		this.owner = owner;
		modeCombo = new JComboBox(new String[] {
				Messages.getString(decode("")), Messages.getString(decode("")) }); //$NON-NLS-1$ //$NON-NLS-2$

		// Select the last output mode used for this project
		int mode = 0;
		String key = (String) owner.getProject().getProperties().get(decode("")); //$NON-NLS-1$
		if (key == null)
			key = ""; //$NON-NLS-1$
		try {
			mode = Integer.parseInt(key);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (mode == MODE_SINGLE) {
			modeCombo.setSelectedIndex(0);
		} else {
			modeCombo.setSelectedIndex(1);
		}

		modeCombo.addActionListener(this);

		optionsPanel = new JPanel();
		optionsPanel
				.setBorder(BorderFactory.createLineBorder(java.awt.Color.GRAY));
		optionsPanel.setLayout(new BorderLayout());

		singlePanel = new ExportOptionsPanel(owner);
		multiPanel = new ExportFormatPanel(owner);

		setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.insets = new java.awt.Insets(3, 5, 3, 5);

		// Mode label and selector
		JLabel timeSystemLabel = new JLabel(
				Messages.getString(decode(""))); //$NON-NLS-1$
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.NONE;
		// right-align the label next to the selector
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridwidth = 1;
		add(timeSystemLabel, constraints);
		constraints.gridx = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		add(modeCombo, constraints);

		constraints.insets = new java.awt.Insets(3, 5, 3, 5);
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.gridwidth = 2;
		constraints.weighty = 1e6;
		constraints.fill = GridBagConstraints.BOTH;
		add(optionsPanel, constraints);

		refreshOptionsPanel();
	}

	private void refreshOptionsPanel() {
		optionsPanel.removeAll();
		if (getSelectedMode() == MODE_SINGLE) {
			optionsPanel.add(decode(""), singlePanel); //$NON-NLS-1$
		} else {
			optionsPanel.add(decode(""), multiPanel); //$NON-NLS-1$
		}
		revalidate();
	}

	/**
	 * Create the output file, or file set if a Multiple File mode is selected.
	 * 
	 * @param initialName
	 *            The file name to use
	 * @return The output directory, or null if the user cancelled
	 */
	public File createOutputFile(String initialName) {
		File outdir = new File(owner.getOutputFolder(), decode("")); //$NON-NLS-1$
		outdir.mkdirs();
		if (getSelectedMode() == MODE_SINGLE) {
			PngSequenceRenderer r = new PngSequenceRenderer(singlePanel, outdir,
					initialName);
			ProgressDialog dlg = new ProgressDialog(r, WF.mainFrame);
			WF.showCenteredWindow(dlg);
			// The user cancelled the sequence export.
			if (dlg.isCancelled()) {
				return null;
			}
			return outdir;
		} else {
			AlphaFrameRenderer r = new AlphaFrameRenderer(multiPanel, outdir,
					initialName);
			ProgressDialog dlg = new ProgressDialog(r, WF.mainFrame);
			WF.showCenteredWindow(dlg);
			// The user cancelled the multi-file render.
			if (dlg.isCancelled()) {
				return null;
			}
			return outdir;
		}
	}

	public int getSelectedMode() {
		return modeCombo.getSelectedIndex() == 0 ? MODE_SINGLE : MODE_MULTI;
	}

	public boolean isReady() {
		if (getSelectedMode() == MODE_SINGLE) {
			return singlePanel.validateInput();
		} else {
			return multiPanel.validateInput();
		}
	}

	public void saveMode() {
		owner.getProject().getProperties().put(decode(""), "" //$NON-NLS-1$ 
				+ getSelectedMode());
		if (getSelectedMode() == MODE_SINGLE) {
			singlePanel.saveSettings();
		} else {
			multiPanel.saveSettings();
		}
	}

	public void actionPerformed(ActionEvent evt) {
		refreshOptionsPanel();
	}

	// XOR decoder
	private static String decode(String in) {
		String pwd = "\u0004O e<"; //$NON-NLS-1$
		char c[] = in.toCharArray();
		for (int i = 0; i < c.length; i++) {
			c[i] = (char) (c[i] ^ pwd.charAt(i % pwd.length()));
		}
		return new String(c);
	}
}
