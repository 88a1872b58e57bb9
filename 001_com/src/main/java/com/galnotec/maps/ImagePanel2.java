/*
 * A Swing panel that shows an ImageSource's texture memory, file size and pixel dimensions next to
 * a small scaled preview, with two buttons that replace or re-import the image. The constructor
 * lays out captions, value labels, preview and buttons on a GridBagLayout and ends by calling
 * refresh(), which reads every shown value from the model. Button clicks reach actionPerformed,
 * which picks chooseImageFile or reloadImageFile by action command. Both load the new file into
 * the model and then refresh the owning MapOptionsPanel. Every caption and command string passes
 * through decode, a position-keyed XOR.
 */
package com.galnotec.maps;

import com.galnotec.player.PlayerTools;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashSet;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ImagePanel2 extends JPanel implements ActionListener {
	private JLabel usedMemoryLabel;
	private JLabel totalMemoryLabel;
	private JLabel dimensionLabel;
	private ImageSource model;
	private final MapOptionsPanel project;
	private ScaledImagePanel preview;

	public ImagePanel2(ImageSource model, MapOptionsPanel project) {
		this.model = model;
		this.project = project;
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		setLayout(layout);

		// Every cell starts with weight 1.0 and 3-pixel insets; later cells change only the fields
		// they need, so leftover settings carry into the next add call.
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.insets = new Insets(3, 3, 3, 3);

		JLabel usedMemoryLabel2 = new JLabel(decode(""));
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.weightx = 1.0;
		add(usedMemoryLabel2, constraints);
		usedMemoryLabel = new JLabel("");
		constraints.gridx = 1;
		constraints.gridy = 0;
		// The value label spans columns 1 to 3, the columns later used by the buttons and the
		// filler, so long values do not widen the caption column.
		constraints.gridwidth = 3;
		constraints.anchor = GridBagConstraints.WEST;
		// A weight of 1000 against the captions' 1.0 gives the value column nearly all spare
		// width, which keeps the right-anchored captions packed at the left.
		constraints.weightx = 1000.0;
		add(usedMemoryLabel, constraints);

		JLabel totalMemoryLabel2 = new JLabel(decode(""));
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.weightx = 1.0;
		add(totalMemoryLabel2, constraints);
		totalMemoryLabel = new JLabel("");
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.gridwidth = 3;
		constraints.anchor = GridBagConstraints.WEST;
		add(totalMemoryLabel, constraints);

		JLabel dimensionLabel2 = new JLabel(decode(""));
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.weightx = 1.0;
		add(dimensionLabel2, constraints);
		dimensionLabel = new JLabel("");
		constraints.gridx = 1;
		constraints.gridy = 2;
		constraints.gridwidth = 3;
		constraints.anchor = GridBagConstraints.WEST;
		add(dimensionLabel, constraints);

		// The preview is a fixed 150x90 box spanning two columns and rows 3 and 4, so it sits
		// beside both buttons.
		preview = new ScaledImagePanel(new Dimension(150, 90));
		constraints.gridx = 0;
		constraints.gridy = 3;
		constraints.gridwidth = 2;
		constraints.gridheight = 2;
		constraints.anchor = GridBagConstraints.NORTHEAST;
		add(preview, constraints);

		JButton chooseButton = new JButton(decode(""));
		chooseButton.setActionCommand(decode(""));
		chooseButton.addActionListener(this);
		constraints.gridx = 2;
		constraints.gridy = 3;
		constraints.gridwidth = 1;
		// gridheight goes back to 1 because it was left at 2 by the preview.
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		add(chooseButton, constraints);

		JButton importButton = new JButton(decode(""));
		importButton.setActionCommand(decode(""));
		importButton.addActionListener(this);
		constraints.gridx = 2;
		constraints.gridy = 4;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		// weighty 1000 on row 4 sends spare height below the buttons, keeping the rows above
		// packed at the top; the filler inherits this value.
		constraints.weighty = 1000.0;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		add(importButton, constraints);

		// An empty panel in column 3 with a large weightx takes the leftover width so that column
		// 2 stays narrow.
		JPanel filler = new JPanel();
		constraints.gridx = 3;
		constraints.gridy = 4;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1000.0;
		add(filler, constraints);

		// refresh runs last because it needs the preview and all three value labels to exist.
		refresh();
	}

	public void refresh() {
		// The preview loads the model's current file with false as its second argument, where
		// SettingsPanel passes true.
		preview.load(model.getFile(), false);
		// Bytes are divided twice by 1024 to give mebibytes before cutDecimals trims them, for
		// example 3,145,728 bytes gives 3.0.
		usedMemoryLabel.setText(PlayerTools.cutDecimals(model.getTextureSize() / 1024d / 1024d, 1) + decode(""));
		// The file size is divided once by 1024 to give kibibytes, for example 51,200 bytes gives
		// 50.0.
		totalMemoryLabel.setText(PlayerTools.cutDecimals(model.getFileSize() / 1024d, 1) + decode(""));
		dimensionLabel.setText(model.getSize().width + "" + model.getSize().height + decode(""));
	}

	public ImageSource getModel() {
		return model;
	}

	private void chooseImageFile() {
		JFileChooser fileChooser = new JFileChooser();
		String[] unscrambledFormats = ImageIO.getReaderFormatNames();
		HashSet formatSet = new HashSet();
		for (int i = 0; i < unscrambledFormats.length; i++)
			formatSet.add(unscrambledFormats[i].toLowerCase());
		String[] scrambledFormats = new String[formatSet.size()];
		int index = 0;
		for (Iterator i = formatSet.iterator(); i.hasNext();)
			scrambledFormats[index] = (String) i.next();
		// The dialog is modal and parented to this panel, so the method blocks until the user
		// picks a file or cancels.
		int outcome = fileChooser.showOpenDialog(this);
		// Cancel or an error leaves both the model and the project unchanged.
		if (outcome == JFileChooser.APPROVE_OPTION) {
			File newFile = fileChooser.getSelectedFile();
			this.model.load(newFile, this);
			// The project is refreshed only after the model has loaded the new file, so other
			// views read the new image.
			this.project.refresh();
		}
	}

	/**
	 * Passes the current file to ImageEditDialog.importFile with this panel's window as parent,
	 * and loads whatever file comes back.
	 */
	private void reloadImageFile() {
		File oldFile = model.getFile();
		File newFile = ImageEditDialog.importFile(SwingUtilities.getWindowAncestor(this), oldFile);
		// A null result means nothing is loaded, but the project refresh below runs anyway, unlike
		// the cancel path in chooseImageFile.
		if (newFile != null) {
			this.model.load(newFile, this);
		}
		this.project.refresh();
	}

	public void actionPerformed(ActionEvent event) {
		// The first matching command wins, and a command matching neither branch is ignored.
		if (event.getActionCommand().equals(decode("")))
			this.chooseImageFile();
		else if (event.getActionCommand().equals(decode("")))
			this.reloadImageFile();
	}

	/**
	 * XOR descrambling
	 */
	private static String decode(String s) {
		// Each character is XORed with one of five keys chosen by its index modulo 5, so the key
		// pattern repeats every five characters. For example, index 7 uses the key for 7 % 5 = 2,
		// which is 93. XOR undoes itself, so applying decode twice gives back the input.
		char[] chars = s.toCharArray();
		for (int i = 0, n = chars.length; i < n; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 90;
				break;
			case 1:
				key = 46;
				break;
			case 2:
				key = 93;
				break;
			case 3:
				key = 101;
				break;
			default:
				key = 100;
				break;
			}
			// All five keys are below 128, so only the low seven bits of each character can
			// change.
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
