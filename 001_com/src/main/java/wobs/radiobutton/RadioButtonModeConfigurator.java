/*
 * Swing panel that edits one radio-button mode with an enabled check box, a button to pick an icon
 * image, a button to edit a text label image, and a preview of both. Edits are held in iconFile,
 * labelFile and textImage until saveToData writes them into the mode's RadioButtonModeData. The
 * label editor can also copy its result to every configurator returned by the properties panel.
 * Visible strings and action commands come from Messages through decodeString.
 */
package wobs.radiobutton;

import com.galnotec.gui.misc.ImageFileChooser;
import com.galnotec.gui.textimage.TextImage;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class RadioButtonModeConfigurator extends JPanel implements ActionListener{

	private RadioButtonModeData data;
	private JButton chooseButton, editTextButton;
	private JCheckBox enabledCheckBox;
	private File iconFile, labelFile;
	private TextImage textImage;
	private RadioButtonPreview preview;
	private RadioButtonPropertiesPanel propertiesPanel;
	private String label;
	
	public RadioButtonModeConfigurator(RadioButtonModeData data, RadioButtonPropertiesPanel propertiesPanel, String label, File defaultIconFile, boolean hideCheckBox) {

		this.data=data;
		this.propertiesPanel=propertiesPanel;
		this.label=label;
		if (data.getTextImageData()!=null) textImage=data.getTextImageData().getClone();
		
		// An empty stored icon name falls back to the default icon; stored names are resolved
		// inside the temp files folder.
		if (data.getIconFileName().equals(""))
			iconFile=defaultIconFile;
		else
			iconFile=new File(WFConstants.TMPFILES_FOLDER, data.getIconFileName());
		// With no stored label name, labelFile stays null, which the preview and saveToData treat
		// as having no label.
		if (!data.getLabelFileName().equals("")) labelFile=new File(WFConstants.TMPFILES_FOLDER, data.getLabelFileName());
		
		enabledCheckBox=new JCheckBox(Messages.getString(decodeString("")), data.isEnabled());
		enabledCheckBox.setActionCommand(decodeString(""));
		enabledCheckBox.addActionListener(this);

		chooseButton=new JButton(Messages.getString(decodeString("")));
		chooseButton.setActionCommand(decodeString(""));
		chooseButton.addActionListener(this);

		editTextButton=new JButton(Messages.getString(decodeString("")));
		editTextButton.setActionCommand(decodeString(""));
		editTextButton.addActionListener(this);

		// The preview reads iconFile and labelFile through the getters, so it must be created
		// after both are set.
		preview=new RadioButtonPreview(this);
		preview.reloadImages();
		
		setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.weightx=1;
		constraints.weighty=1;
		constraints.insets=new Insets(3,5,3,5);
		
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.anchor=GridBagConstraints.NORTHWEST;
		// When the check box is hidden, a filler of the same preferred size keeps the buttons in
		// the same rows.
		if (!hideCheckBox) add(enabledCheckBox, constraints);
		else {
			JPanel filler=new JPanel();
			filler.setPreferredSize(enabledCheckBox.getPreferredSize());
			add(filler, constraints);
		}

		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.fill=GridBagConstraints.HORIZONTAL;
		add(chooseButton, constraints);

		constraints.gridx = 0;
		constraints.gridy = 2;
		// A column's weight is the largest weightx among its cells, so column 0 takes almost all
		// extra width.
		constraints.weightx=1000000;
		add(editTextButton, constraints);

		constraints.gridheight = 3;
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.weightx=1;
		constraints.fill=GridBagConstraints.BOTH;
		JPanel previewPanel=new JPanel();
		previewPanel.setMinimumSize(new Dimension(100, 80));
		previewPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), Messages.getString(decodeString(""))));
		previewPanel.add(preview);
		add(previewPanel, constraints);
		
		updateEnabledState();
	}
	
	public String getLabel() {
		return label;
	}
	
	/**
	 * A mode that is not checked reports a size of 0 by 0.
	 */
	public Dimension getPreviewSize() {
		if (enabledCheckBox.isSelected()) return preview.getContentSize();
		return new Dimension(0,0);
	}
	
	/**
	 * Icon and label are kept only if both the argument and the check box are set; otherwise both
	 * resources are removed and the text image is cleared. A label also needs labelFile and
	 * non-blank text.
	 */
	public void saveToData(boolean enabled) {
		
		data.applyIconFile(iconFile);

		data.setEnabled(enabledCheckBox.isSelected());

		data.setTextImageData(textImage);
		if (enabledCheckBox.isSelected() && enabled) {
			data.applyIconFile(iconFile);
			
			if (labelFile==null || textImage.getPlainText().trim().equals("")) {
				data.applyLabelFile(null);
				data.setTextImageData((TextImage)null);
			}
			else {
				data.applyLabelFile(labelFile);
				data.setTextImageData(textImage.getClone());
			}
		}
		else {
			data.applyIconFile((File)null);
			data.applyLabelFile(null);
			data.setTextImageData((TextImage)null);
		}
		data.setEnabled(enabledCheckBox.isSelected());
	}

	private File chooseImageFile() {
		File defaultFolder=WFUtils.getDefaultFolder(decodeString(""), new File(WFConstants.USER_RESOURCES_FOLDER, decodeString("")));
		ImageFileChooser fc = new ImageFileChooser(defaultFolder);
		fc.setImageFileFilters(new String[] {decodeString(""), decodeString(""), decodeString("")});
		int returnVal = fc.showOpenDialog((JDialog)SwingUtilities.getRoot(this));
		WFUtils.saveDefaultFolder(decodeString(""), fc.getSelectedFile());
		// The last folder is saved even on cancel; only an approved choice is returned, otherwise
		// null.
		if (returnVal == JFileChooser.APPROVE_OPTION)
			return fc.getSelectedFile();
		else
			return null;
	}

	private void updateEnabledState() {
		boolean enabled=enabledCheckBox.isSelected();
		chooseButton.setEnabled(enabled);
		editTextButton.setEnabled(enabled);
		preview.setEnabled(enabled);
	}
	
	public File getIconFile() {
		return iconFile;
	}

	private void setLabelFile(File file) {
		labelFile=file;
		preview.reloadImages();
	}

	public File getLabelFile() {
		return labelFile;
	}
	
	public void actionPerformed(ActionEvent e) {
		// Each branch matches, by prefix and in this order, one of the action commands set in the
		// constructor.
		if (e.getActionCommand().startsWith(decodeString(""))) updateEnabledState();
		else if (e.getActionCommand().startsWith(decodeString(""))) {
			File file=chooseImageFile();
			if (file!=null) {
				iconFile=file;
				preview.reloadImages();
				// New images can change the preferred size, so the dialog is resized before the
				// relayout.
				WFUtils.updateWindowSize((JDialog)SwingUtilities.getRoot(this));
				validate();
				repaint();
			}
		}
		else if (e.getActionCommand().startsWith(decodeString(""))) {
			// The first edit creates a 100 by 16 text image named from the wob model name plus the
			// label with spaces removed, so label "Mode 1" adds "Mode1".
			if (textImage==null) {
				textImage=new TextImage(3);
				textImage.setImageDimension(new Dimension(100, 16));
				textImage.setImageName(propertiesPanel.getProperties()._getWobModel().getName()+""+label.replaceAll(" ", ""));
			}
			File file=textImage.openEditor((JDialog)SwingUtilities.getRoot(this));
			if (file!=null) {
				// Blank text after editing counts as no label file.
				if (textImage.getPlainText().trim().equals("")) file=null;
				labelFile=file;
				preview.reloadImages();

				boolean allModes=false;
				// Answering yes applies the label file to every configurator from the properties
				// panel, and each one gets its own getClone of the text image.
				if (JOptionPane.showConfirmDialog((JDialog)SwingUtilities.getRoot(this), Messages.getString(decodeString("")), "", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION) allModes=true;

				RadioButtonModeConfigurator[] configurators={this};
				if (allModes) configurators=propertiesPanel.getModeConfigurators();

				for (int i=0;i<configurators.length;i++) {
					configurators[i].setLabelFile(file);
					configurators[i].textImage=textImage.getClone();
				}

				WFUtils.updateWindowSize((JDialog)SwingUtilities.getRoot(this));
				validate();
				repaint();
			}
		}
	}
	
	private static String decodeString(String codedString) {
		char[] chars=codedString.toCharArray();
		int len=chars.length;
		for (int i=0;i<len;i++) {
			int pos=i;
			char c=chars[pos];
			int rand;
			switch (i%5) {
				case 0:
					rand=41;
					break;

				case 1:
					rand=116;
					break;

				case 2:
					rand=7;
					break;

				case 3:
					rand=35;
					break;

				default:
					rand=73;
					break;
			}
			chars[pos]=(char)(c^rand);
		}
		return new String(chars);
	}
}
